// Stand-in for Google Mobile Ads' AdMob mediation adapter, which no registry here serves. Only
// its class literal is used, as the key of AdRequest.Builder.addNetworkExtrasBundle.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {

    private AdMobAdapter() {
    }
}
