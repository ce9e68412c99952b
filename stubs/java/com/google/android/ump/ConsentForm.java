// Stand-in for the User Messaging Platform (consent), which no registry serves: only the members that
// the game calls. Consent is REQUIRED until a form has been shown, and OBTAINED after; it is kept in
// the app's preferences.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm
{
    interface OnConsentFormDismissedListener
    {
        void onConsentFormDismissed(FormError error);
    }

    void show(Activity activity, OnConsentFormDismissedListener onDismissed);
}
