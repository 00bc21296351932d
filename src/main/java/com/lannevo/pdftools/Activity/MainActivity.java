package com.lannevo.pdftools.Activity;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.lannevo.pdftools.Fragment.HomeFragment;
import com.lannevo.pdftools.R;
import com.lannevo.pdftools.Utility.Ad_Global;
import com.lannevo.pdftools.Utility.AppPref;
import com.lannevo.pdftools.Utility.adBackScreenListener;

import java.io.File;

/**
 * Home screen: shows HomeFragment's tool list and creates the output root folder that every tool
 * writes its own folder into. It also loads the interstitial that BackPressedAd shows.
 */
public class MainActivity extends BaseActivity {

    /**
     * Name of the output root folder under external storage.
     */
    public static String roootFolderName = "PDFTools";

    /**
     * Loaded by MainActivity and used once by BackPressedAd; null while none is ready.
     */
    private static InterstitialAd mInterstitialAd;

    @Override
    public void setBinding() {
        setContentView(R.layout.activity_main);
    }

    @Override
    public void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    public void init() {
        // The tools create only their own last folder level, so the root has to exist first.
        File rootFolder = new File(Environment.getExternalStorageDirectory(), roootFolderName);
        if (!rootFolder.exists()) {
            rootFolder.mkdirs();
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, new HomeFragment())
                .commit();
        loadInterstitialAd(this);
    }

    @Override
    public void setViewListener() {

    }

    private static void loadInterstitialAd(Context context) {
        // Past the limit no ad is loaded, so BackPressedAd moves on at once.
        if (AppPref.getCount(context) > Ad_Global.showcount) {
            return;
        }
        InterstitialAd.load(context, Ad_Global.AD_Full, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                mInterstitialAd = null;
            }
        });
    }

    /**
     * With a loaded interstitial and the shown count not above Ad_Global.showcount, the count
     * rises by one, the ad is shown and listener.BackScreen() runs when it is closed or fails to
     * show, and the next interstitial is loaded. In every other case listener.BackScreen() runs
     * at once.
     */
    public static void BackPressedAd(final Activity activity, final adBackScreenListener listener) {
        if (mInterstitialAd == null || AppPref.getCount(activity) > Ad_Global.showcount) {
            listener.BackScreen();
            return;
        }
        InterstitialAd interstitialAd = mInterstitialAd;
        // An interstitial can be shown only once, so it is dropped before showing.
        mInterstitialAd = null;
        AppPref.setCount(activity, AppPref.getCount(activity) + 1);
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                loadInterstitialAd(activity.getApplicationContext());
                listener.BackScreen();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                loadInterstitialAd(activity.getApplicationContext());
                listener.BackScreen();
            }
        });
        try {
            interstitialAd.show(activity);
        } catch (Exception e) {
            e.printStackTrace();
            listener.BackScreen();
        }
    }
}
