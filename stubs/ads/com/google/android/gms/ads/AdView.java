/*
 * Stand-in for the ad SDK's AdView (not the real SDK, which can't be had here): a banner that
 * shows a plain label once an ad is loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		// Shows a fixed label at once; the real AdView fetches an ad over the network.
		setText("Ad banner (stand-in)");
	}
}
