// Stand-in for the Google Mobile Ads SDK (AdMob), which no registry serves: only the members that the
// game calls. Loads always fill, and a shown ad reports shown, then its reward, then dismissed; an ad
// is shown once, and showing it again fails.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd
{
    private FullScreenContentCallback mCallback;
    private boolean mShown;

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback)
    {
        // Always fills, whatever the unit id or request; the real load can fail.
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(new InterstitialAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback)
    {
        mCallback = callback;
    }

    public void show(Activity activity)
    {
        boolean again = mShown;
        mShown = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mCallback == null)
                return;
            if (again)
            {
                mCallback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown."));
                return;
            }
            mCallback.onAdShowedFullScreenContent();
            mCallback.onAdDismissedFullScreenContent();
        });
    }
}
