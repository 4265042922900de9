// Stand-in for the ad SDK's ad request (com.google.android.gms.ads.d) and its two builders
// d.a and d.a_2. A request carries nothing: there is no ad server here.
package com.google.android.gms.ads;

public class d {

	public static class a {

		// build
		public d a() {
			return new d();
		}
	}

	public static class a_2 {

		// test device
		public a_2 b(String deviceId) {
			return this;
		}

		// build
		public d a() {
			return new d();
		}
	}
}
