/*
 * Shows a splash screen, asks for ad consent when needed and tries to show one interstitial ad. It
 * then opens MainActivity if the terms were accepted, or TermsServicesActivity otherwise. onCreate
 * starts a 15 second fallback timer and the consent update in fornpa. Consent outcomes lead
 * through loadForm to afternpa, which loads the ad. The Ad_Show flag is shared by the timer, the
 * ad callbacks and GoToMainScreen, and decides which of them may still leave the splash.
 */
package com.lannevo.pdftools.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.lannevo.pdftools.R;
import com.lannevo.pdftools.Utility.Ad_Global;
import com.lannevo.pdftools.Utility.AppPref;

import java.lang.ref.WeakReference;

public class Splash_Activity extends Activity {
    Context context;
    /**
     * True while a timeout or ad-failure callback may leave the splash. It is cleared while the
     * consent form or the ad is on screen and when leaving.
     */
    boolean Ad_Show = true;

    private InterstitialAd interstitialAd;


    /**
     * Static flag reset to false each time a splash instance is constructed.
     */
    public static boolean isRated;
    Splash_Activity splash_activity;
    private WeakReference<Splash_Activity> splash_activityWeakReference;
    ConsentInformation consentInformation;

    public Splash_Activity() {
        isRated = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Ad_Global.storetime(this);
        context = this;
        splash_activity = this;
        splash_activityWeakReference = new WeakReference<>(splash_activity);
        // The fallback fires after 1000 * 15 = 15000 ms and leaves only if Ad_Show is still true.
        new Handler().postDelayed(new SplashTimeoutRunnable(), 1000 * 15);
        fornpa();
    }

    class SplashTimeoutRunnable implements Runnable {
        @Override
        public void run() {
            if (Ad_Show) {
                GoToMainScreen();
            }
        }
    }
    /**
     * Loads the consent form and shows it only when consent is required; every other result
     * continues to the ad load.
     */
    public void loadForm() {
        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            // The flag is cleared so the fallback timer cannot leave the splash
                            // while the user reads the form.
                            Ad_Show = false;
                            consentForm.show(
                                    Splash_Activity.this,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(FormError formError) {

                                            // Obtained consent moves on to the ad load.
                                            if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                                                Log.d("CONSENT", "onConsentFormDismissed: consent");
                                                afternpa();
                                                return;
                                            }
                                            Log.d("CONSENT", "onConsentFormDismissed: dismiss consent");
                                            // The form is loaded again after a dismissal without
                                            // consent, so it comes back while consent is still
                                            // required.
                                            loadForm();
                                        }
                                    }
                            );
                        } else {
                            afternpa();
                            Log.d("CONSENT", "onConsentFormDismissed: not consent");

                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        // A form that fails to load does not block the app; the ad load still
                        // runs.
                        Log.d("CONSENT", "onConsentFormDismissed: not error" + formError);
                        afternpa();
                    }
                }
        );
    }

    public void fornpa() {
        // The consent request is not tagged as coming from a user under the age of consent.
        ConsentRequestParameters consentRequestParameters = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        // Every outcome here ends in afternpa: no form, a form load failure and an update error
        // all lead to it. The splash therefore moves on to the ad load unless it has already left.
        consentInformation.requestConsentInfoUpdate(
                this, consentRequestParameters, () -> {
                    if (consentInformation.isConsentFormAvailable()) {
                        loadForm();
                    } else {
                        Log.d("CONSENT", "onConsentInfoUpdateFailure: NOTEE");
                        afternpa();
                    }
                }, formError -> {
                    Log.d("CONSENT", "onConsentInfoUpdateFailure: errorr  " + formError);
                    afternpa();
                }
        );
    }

    public void afternpa() {
        // A consent answer that arrives after the timeout already left the splash loads no ad.
        if (isFinishing()) {
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        // Re-arms the flag cleared by the consent form, so the timer and the load-failure path can
        // leave again.
        Ad_Show = true;
        InterstitialAd.load(this, Ad_Global.AD_Full, adRequest, new AdMobCallClass());
    }

    class AdMobCallClass extends InterstitialAdLoadCallback {
        @Override
        public void onAdLoaded(InterstitialAd interstitialAd) {
            FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    GoToMainScreen();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    GoToMainScreen();
                }
            };
            Splash_Activity.this.interstitialAd = interstitialAd;
            Splash_Activity.this.interstitialAd.setFullScreenContentCallback(fullScreenContentCallback);
            if (Splash_Activity.this.interstitialAd != null) {
                // The ad is shown only if nothing else has left yet. If the timeout already ran,
                // Ad_Show is false and the ad is ignored.
                if (Ad_Show) {
                    Ad_Show = false;
                    try {
                        Splash_Activity.this.interstitialAd.show(Splash_Activity.this);
                    } catch (Exception e) {
                        GoToMainScreen();
                    }
                }
            }
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            // A failed load waits 3000 ms, then leaves only if no other path has done so.
            new Handler().postDelayed(new AdLoadFailedRunnable(), 3000);
        }

        class AdLoadFailedRunnable implements Runnable {
            @Override
            public void run() {
                if (Ad_Show) {
                    GoToMainScreen();
                }
            }
        }
    }


    /**
     * Clears Ad_Show first so pending timer and failure runnables do nothing.
     * AppPref.IsTermsAccept decides the target screen.
     */
    private void GoToMainScreen() {
        Ad_Show = false;
        Intent i;
        if (AppPref.IsTermsAccept(context)) {
            i = new Intent(Splash_Activity.this, MainActivity.class);
        } else {
            i = new Intent(Splash_Activity.this, TermsServicesActivity.class);
        }
        startActivity(i);
        finish();
    }

}
