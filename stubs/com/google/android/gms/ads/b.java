// Stand-in for the ad SDK's ad listener (com.google.android.gms.ads.b). The interstitial stand-in
// never loads an ad, so no callback is ever made.
package com.google.android.gms.ads;

public abstract class b {

	// ad closed
	public void a() {
	}
}
