// Stand-in for Google Mobile Ads, which no registry here serves: the error handed to a load
// callback. The stand-in's loads always end with code 3 ("No fill.").
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
