// Stand-in for the ad service's AdListener: InterstitialAd calls onAdLoaded once its ad is loaded.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}
}
