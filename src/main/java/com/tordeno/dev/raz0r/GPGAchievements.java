/*
 * Keeps a local copy of the signed-in player's achievements for native code to query.
 * ReadAllAchievements loads them from Play Games Services and replaces mCache with one entry per
 * achievement, holding its id, current step and incremental flag, then tells native code how many
 * were read. The getters read only that cache. SetAchievementValue sends each update to the
 * service and writes the new step into the cache. Every entry point returns early with a neutral
 * value when GPGS has no signed-in account, and lookups made before the first successful read find
 * nothing.
 */
package com.tordeno.dev.raz0r;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

/*
* Achievements helper used by GPGS.
*/
public class GPGAchievements {

    // Constructor references to our main class
    private Activity mActivity;
    /**
     * Source of the signed-in account; every public method checks it first and does nothing when
     * it returns null.
     */
    private GPGS     mGPGS;

    /**
     * One cached achievement: step holds the current steps of an incremental achievement and 0 for
     * a standard one.
     */
    public class LocalAchievement {
        String id;
        int    step;
        boolean incremental;
    }

    /**
     * Null until the first successful ReadAllAchievements, then replaced as a whole on each later
     * successful read.
     */
    private LocalAchievement[] mCache;

    public GPGAchievements(Activity act, GPGS gpgs) {
        mActivity = act;
        mGPGS     = gpgs;

        // Set cache to null, we haven't grabbed any achievements yet.
        mCache     = null;
    }


    /**
     * Implemented in native code; it receives the number of entries just cached.
     */
    public static native void Native_GPGS_GotAchievementsCallback(int no_updated);


    //----------------------------------------------------------------------------------------------------------------------------
    //
    // GetAchievementIndex return index into our mCache[] array for given string id
    //
    //----------------------------------------------------------------------------------------------------------------------------
    private int GetAchievementIndex(String ID)
    {
        // Linear search by exact id; it returns -1 both before the first read and for an id that
        // is not in the cache.
        if (mCache == null) return -1;

        for (int n = 0; n < mCache.length; n++)
            if (mCache[n].id.equals(ID)) return n;

        return -1;
    }




    //----------------------------------------------------------------------------------------------------------------------------
    //
    // Show the achievements UI.
    //
    //----------------------------------------------------------------------------------------------------------------------------
    @CalledFromNative
    public void Show() {
        // The intent is launched with RC_SHOW_ACHIEVEMENTS; if the request fails, no listener runs
        // and nothing is shown.
        if (mGPGS.GetSignedInAccount() == null) return;

        Games.getAchievementsClient(mActivity, mGPGS.GetSignedInAccount())
                .getAchievementsIntent()
                .addOnSuccessListener(
                        new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                mActivity.startActivityForResult(intent, GPGS.RC_SHOW_ACHIEVEMENTS);
                            }
                        });
    }


    //----------------------------------------------------------------------------------------------------------------------------
    //
    // Read all achievements and store in local cache. Call native callback to notify we've got all achievement info.
    //
    //----------------------------------------------------------------------------------------------------------------------------
    @CalledFromNative
    public void ReadAllAchievements() {
        if (mGPGS.GetSignedInAccount() == null) return;

        GPGS.LOG("ReadAllAchievements called");

        // load(false) lets the client answer from its cached data instead of forcing a server
        // reload. On failure the old cache stays and native code is not called back.
        Games.getAchievementsClient(mActivity, mGPGS.GetSignedInAccount())
                .load(false)
                .addOnCompleteListener(
                        new OnCompleteListener<AnnotatedData<AchievementBuffer>>() {
                            @Override
                            public void onComplete(Task<AnnotatedData<AchievementBuffer>> task) {
                                if (task.isSuccessful()) {
                                    AchievementBuffer achievementBuffer = task.getResult().get();

                                    mCache = null;

                                    // Sized from the buffer count, so an account with no
                                    // achievements gives an empty array and the callback reports
                                    // 0.
                                    mCache = new LocalAchievement[achievementBuffer.getCount()];
                                    if (mCache == null) {
                                        GPGS.LOG("Cant alloc for achievements");
                                    }

                                    for (int n = 0; n < achievementBuffer.getCount(); n++) {
                                        Achievement ach = achievementBuffer.get(n);

                                        mCache[n] = new LocalAchievement();

                                        mCache[n].id = ach.getAchievementId();

                                        // Only incremental achievements keep a current step count.
                                        if (ach.getType() == Achievement.TYPE_INCREMENTAL) mCache[n].step = ach.getCurrentSteps();
                                        else mCache[n].step = 0;


                                        if (ach.getType() == Achievement.TYPE_INCREMENTAL) mCache[n].incremental = true;
                                        else mCache[n].incremental = false;

                                    }

                                    GPGS.LOG("ReadAllAchievements calling native callback");
                                    // The callback runs before the buffer is released; the cache
                                    // holds only copied id strings and ints, so it stays valid
                                    // after release.
                                    Native_GPGS_GotAchievementsCallback(mCache.length);

                                    // Releasing frees the buffer's data, so Achievement objects
                                    // taken from it must not be used after this point.
                                    achievementBuffer.release();

                                }
                            }
                        });
    }

    //----------------------------------------------------------------------------------------------------------------------------
    //
    // Set achievement progress for given id.
    //
    //----------------------------------------------------------------------------------------------------------------------------
    @CalledFromNative
    public void SetAchievementValue(String AchID, int value) {
        // Unlocks or sets steps depending on the cached type. For example, a cached incremental id
        // with value 5 calls setSteps(id, 5) and stores step 5, while a cached standard id calls
        // unlock and stores 0, ignoring value.
        if (mGPGS.GetSignedInAccount() == null) return;

        int idx = GetAchievementIndex(AchID);

        if (idx >= 0) {

            if (mCache[idx].incremental)
                Games.getAchievementsClient(mActivity, mGPGS.GetSignedInAccount()).setSteps(AchID, value);
            else
                Games.getAchievementsClient(mActivity, mGPGS.GetSignedInAccount()).unlock(AchID);

            // The local step is updated right away, without waiting for the server to confirm;
            // a standard achievement keeps 0.
            mCache[idx].step = mCache[idx].incremental ? value : 0;
        } else {
            // An id that is not in the cache, including every id before the first read, is sent as
            // setSteps, and the cache is left unchanged.
            Games.getAchievementsClient(mActivity, mGPGS.GetSignedInAccount()).setSteps(AchID, value);
        }
    }

    //----------------------------------------------------------------------------------------------------------------------------
    //
    // Return current locally stored value of achievement with given id.
    //
    //----------------------------------------------------------------------------------------------------------------------------
    @CalledFromNative
    public int GetAchievementValue(String AchID) {
        // Returns the cached step, -1 when the id is not cached, and 0 when signed out, so 0 alone
        // does not tell a signed-out player from a standard or unstarted achievement.
        if (mGPGS.GetSignedInAccount() == null) return 0;

        int idx = GetAchievementIndex(AchID);
        if (idx >= 0) {
            return mCache[idx].step;
        } else // Achievement was not found.
        {
            return -1;
        }
    }


    //----------------------------------------------------------------------------------------------------------------------------
    //
    // Return value of achievement cached by number (out of all achievements).
    //
    //----------------------------------------------------------------------------------------------------------------------------
    @CalledFromNative
    public int GetAchievementValueFromIndex(int i) {
        // Indexes follow the order of the last read; any index outside 0 to length-1, such as 3
        // for a cache of three, returns 0 just like a signed-out call.
        if (mGPGS.GetSignedInAccount() == null) return 0;

        if (mCache == null) return 0;
        if (i < 0 || i >= mCache.length) return 0;

        return mCache[i].step;
    }


    //----------------------------------------------------------------------------------------------------------------------------
    //
    // Return string id of achievement at given index in the local cache.
    //
    //----------------------------------------------------------------------------------------------------------------------------
    @CalledFromNative
    public String GetAchievementIdFromIndex(int i) {
        // An empty string marks a signed-out player, no cache, or an out-of-range index.
        if (mGPGS.GetSignedInAccount() == null) return "";

        if (mCache == null) return "";
        if (i < 0 || i >= mCache.length) return "";

        return mCache[i].id;
    }

    //----------------------------------------------------------------------------------------------------------------------------
    //
    // Return total number of achievements in the local cache. Achievement info must have already been read with ReadAllAchievements.
    //
    //----------------------------------------------------------------------------------------------------------------------------
    @CalledFromNative
    public int GetNumAchievements()
    {
        // Returns 0 before the first read or when signed out, which native code cannot tell apart
        // from an account with no achievements.
        if (mGPGS.GetSignedInAccount() == null) return 0;

        if (mCache == null) return 0;
        return mCache.length;
    }
}
