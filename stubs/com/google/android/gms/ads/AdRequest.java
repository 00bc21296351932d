// Stand-in for Google Mobile Ads, which no registry here serves: an ad request. It carries
// nothing, because the stand-in never contacts an ad server.
package com.google.android.gms.ads;

import android.os.Bundle;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        /** Accepted and ignored (Reorder_Pages passes the "npa" extra for AdMobAdapter). */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
