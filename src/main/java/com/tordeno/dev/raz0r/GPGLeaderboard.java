/*
 * Opens Play Games leaderboard screens and submits scores on behalf of native code, using the
 * account that GPGS reports as signed in. Every call returns early when there is no signed-in
 * account. The screens are launched only from the success listener of the intent request, so a
 * failed request shows nothing.
 */
package com.tordeno.dev.raz0r;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnSuccessListener;

/*
* Leaderboard helper used by GPGS.
*/
public class GPGLeaderboard {

    // Constructor references to our main class
    private Activity mActivity;
    /**
     * Provides the signed-in account; each method checks it first.
     */
    private GPGS     mGPGS;


    /**
     * Package-private, so only classes in this package can construct it.
     */
    GPGLeaderboard(Activity act, GPGS gpgs) {
        mActivity = act;
        mGPGS = gpgs;
    }

    //----------------------------------------------------------------------------------------------------------------------------
    //
    // ShowAll Leaderboard UI.
    //----------------------------------------------------------------------------------------------------------------------------
    @CalledFromNative
    public void ShowAll() {
        if (mGPGS.GetSignedInAccount() == null) return;

        Games.getLeaderboardsClient(mActivity, mGPGS.GetSignedInAccount())
                .getAllLeaderboardsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        // The leaderboard screens share one request code, for ShowAll and Show.
                        mActivity.startActivityForResult(intent, GPGS.RC_SHOW_LEADERBOARD);
                    }
                });
    }


    //----------------------------------------------------------------------------------------------------------------------------
    //
    // Show Leaderboard UI for a given leaderboard id.
    //----------------------------------------------------------------------------------------------------------------------------
    @CalledFromNative
    public void Show(String leaderboardID) {
        // Opens one leaderboard's screen, under the same request code as ShowAll.
        if (mGPGS.GetSignedInAccount() == null) return;

        Games.getLeaderboardsClient(mActivity, mGPGS.GetSignedInAccount())
                .getLeaderboardIntent(leaderboardID)
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        mActivity.startActivityForResult(intent, GPGS.RC_SHOW_LEADERBOARD);
                    }
                });
    }

    //----------------------------------------------------------------------------------------------------------------------------
    //
    // Post given score to leaderboard with given id.
    //----------------------------------------------------------------------------------------------------------------------------
    @CalledFromNative
    public void PostScore(String leaderboardID, long score) {
        // Submits without a listener, so success or failure is not reported back to the caller or
        // to native code.
        if (mGPGS.GetSignedInAccount() == null) return;

        Games.getLeaderboardsClient(mActivity, mGPGS.GetSignedInAccount())
                .submitScore(leaderboardID, score);
    }

}
