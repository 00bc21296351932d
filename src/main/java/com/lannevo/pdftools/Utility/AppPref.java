package com.lannevo.pdftools.Utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small settings kept in the app's SharedPreferences: whether the terms were accepted and how
 * many interstitials have been shown.
 */
public class AppPref {
    private static final String PREF_NAME = "PdfToolsPref";
    private static final String TERMS_ACCEPT = "terms_accept";
    private static final String AD_COUNT = "ad_count";

    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * False until the terms screen records acceptance.
     */
    public static boolean IsTermsAccept(Context context) {
        return getPref(context).getBoolean(TERMS_ACCEPT, false);
    }

    public static void setTermsAccept(Context context, boolean accept) {
        getPref(context).edit().putBoolean(TERMS_ACCEPT, accept).apply();
    }

    /**
     * Number of interstitials shown so far; 0 before the first one.
     */
    public static int getCount(Context context) {
        return getPref(context).getInt(AD_COUNT, 0);
    }

    public static void setCount(Context context, int count) {
        getPref(context).edit().putInt(AD_COUNT, count).apply();
    }
}
