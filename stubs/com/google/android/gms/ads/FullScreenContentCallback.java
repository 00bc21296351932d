// Stand-in for Google Mobile Ads, which no registry here serves: callbacks of a full-screen ad.
// Never called here, because no ad is ever loaded.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
