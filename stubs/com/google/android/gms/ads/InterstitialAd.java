// Stand-in for Google Mobile Ads, which no registry here serves: the older interstitial API
// (used by Reorder_Pages, which never asks it to load). isLoaded() stays false and show() does
// nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public boolean isLoaded() {
        return false;
    }

    /** Nothing is ever loaded, so there is nothing to show. */
    public void show() {
    }
}
