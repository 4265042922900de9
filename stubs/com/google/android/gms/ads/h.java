// Stand-in for the ad SDK's interstitial ad (com.google.android.gms.ads.h). There is no ad server
// here, so it never loads: it answers like an interstitial for which no ad is available.
package com.google.android.gms.ads;

import android.content.Context;

public class h {

	public h(Context context) {
	}

	// ad unit id
	public void a(String adUnitId) {
	}

	// ad listener
	public void a(b listener) {
	}

	// load: no ad is available, so nothing loads
	public void a(d request) {
	}

	// is loaded
	public boolean b() {
		return false;
	}

	// is loading
	public boolean c() {
		return false;
	}

	// show
	public void d() {
	}
}
