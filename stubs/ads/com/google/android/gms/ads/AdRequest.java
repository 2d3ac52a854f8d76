/*
 * Stand-in for the ad SDK's AdRequest (not the real SDK, which can't be had here).
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
