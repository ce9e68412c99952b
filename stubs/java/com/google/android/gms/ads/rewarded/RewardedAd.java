// Stand-in for the Google Mobile Ads SDK (AdMob), which no registry serves: only the members that the
// game calls. Loads always fill, and a shown ad reports shown, then its reward, then dismissed; an ad
// is shown once, and showing it again fails.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd
{
    private FullScreenContentCallback mCallback;
    private boolean mShown;

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback)
    {
        // Always fills, whatever the unit id or request; the real load can fail.
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(new RewardedAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback)
    {
        mCallback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener)
    {
        boolean again = mShown;
        mShown = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (again)
            {
                if (mCallback != null)
                    mCallback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown."));
                return;
            }
            if (mCallback != null)
                mCallback.onAdShowedFullScreenContent();
            rewardListener.onUserEarnedReward(new RewardItem() {});
            if (mCallback != null)
                mCallback.onAdDismissedFullScreenContent();
        });
    }
}
