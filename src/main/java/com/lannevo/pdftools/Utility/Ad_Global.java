package com.lannevo.pdftools.Utility;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

/**
 * Ad settings shared by all screens: unit ids, the interstitial limit and the banner loader.
 */
public class Ad_Global {

    /**
     * Interstitial unit id (Google's public test id).
     */
    public static String AD_Full = "ca-app-pub-3940256099942544/1033173712";

    /**
     * Banner unit id (Google's public test id).
     */
    private static final String AD_Banner = "ca-app-pub-3940256099942544/6300978111";

    /**
     * Interstitial limit. The shown count (AppPref.getCount) is compared with it, and an ad is
     * shown while the count is not above it; the count rises by one before each showing.
     */
    public static int showcount = 3;

    /**
     * When true, ad requests ask for non-personalised ads.
     */
    public static boolean npaflag = false;

    private static final String PREF_NAME = "AdPref";
    private static final String START_TIME = "start_time";

    /**
     * Keeps the time this start of the app began, in milliseconds.
     */
    public static void storetime(Context context) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                .putLong(START_TIME, System.currentTimeMillis()).apply();
    }

    /**
     * Puts a banner into bannerView. A loaded banner shows bannerView and hides the shimmer
     * placeholder; a failed one hides the whole banner area.
     */
    public static void loadBannerAd(Activity activity, final FrameLayout frmMainBannerView, final FrameLayout frmShimmer, final FrameLayout bannerView) {
        AdView adView = new AdView(activity);
        adView.setAdUnitId(AD_Banner);
        adView.setAdSize(AdSize.BANNER);
        bannerView.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                bannerView.setVisibility(View.VISIBLE);
                frmShimmer.setVisibility(View.GONE);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                frmMainBannerView.setVisibility(View.GONE);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }
}
