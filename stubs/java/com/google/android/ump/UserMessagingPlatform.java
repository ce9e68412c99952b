// Stand-in for the User Messaging Platform (consent), which no registry serves: only the members that
// the game calls. Consent is REQUIRED until a form has been shown, and OBTAINED after; it is kept in
// the app's preferences.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * Hands out consent information and a form that share one preferences flag, which showing the form
 * sets.
 */
public final class UserMessagingPlatform
{
    private static final String PREFS = "ump";
    private static final String OBTAINED = "consent_obtained";

    public interface OnConsentFormLoadSuccessListener
    {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener
    {
        void onConsentFormLoadFailure(FormError error);
    }

    private UserMessagingPlatform() {}

    private static SharedPreferences prefs(Context context)
    {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static ConsentInformation getConsentInformation(Context context)
    {
        return new ConsentInformation()
        {
            private boolean mUpdated;

            @Override
            public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                                 OnConsentInfoUpdateSuccessListener onSuccess,
                                                 OnConsentInfoUpdateFailureListener onFailure)
            {
                // Unlike the real SDK, which can call onFailure, this update always succeeds.
                new Handler(Looper.getMainLooper()).post(() -> {
                    mUpdated = true;
                    onSuccess.onConsentInfoUpdateSuccess();
                });
            }

            @Override
            public int getConsentStatus()
            {
                if (!mUpdated)
                    return ConsentStatus.UNKNOWN;
                return prefs(context).getBoolean(OBTAINED, false) ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
            }

            @Override
            public boolean isConsentFormAvailable()
            {
                return mUpdated;
            }
        };
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess,
                                       OnConsentFormLoadFailureListener onFailure)
    {
        new Handler(Looper.getMainLooper()).post(() -> onSuccess.onConsentFormLoadSuccess(
                (activity, onDismissed) -> new Handler(Looper.getMainLooper()).post(() -> {
                    // No form appears in this stub: showing it records consent at once, without
                    // the user making a choice.
                    prefs(context).edit().putBoolean(OBTAINED, true).apply();
                    onDismissed.onConsentFormDismissed(null);
                })));
    }
}
