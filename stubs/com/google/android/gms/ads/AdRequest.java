// Stand-in for the ad SDK's AdRequest and its Builder. A request carries nothing: there is no ad
// server here.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {

		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
