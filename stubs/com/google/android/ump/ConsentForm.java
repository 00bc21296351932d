// Stand-in for Google's User Messaging Platform, which no registry here serves: a consent form.
// The stand-in never has one (UserMessagingPlatform.loadConsentForm always fails), so this is
// only the type the callers name.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {

    void show(Activity activity, OnConsentFormDismissedListener dismissedListener);

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
