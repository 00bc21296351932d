// Stand-in for Google Mobile Ads, which no registry here serves: listener of a banner (AdView)
// and of the older InterstitialAd. All methods are empty; callers override what they need.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    /** Called by the older InterstitialAd with the error code (Reorder_Pages overrides this). */
    public void onAdFailedToLoad(int errorCode) {
    }

    /** Called by AdView with the error. */
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdClosed() {
    }
}
