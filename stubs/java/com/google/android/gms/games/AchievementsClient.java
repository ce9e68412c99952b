// Stand-in for Play Games Services v1, which no registry serves: only the members that the game calls,
// on an in-memory games service (one per app) that records achievements, scores and signed-in players.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient
{
    private final GamesService mService;

    AchievementsClient(GamesService service)
    {
        mService = service;
    }

    public Task<Intent> getAchievementsIntent()
    {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
    }

    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload)
    {
        return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(mService.achievements.values())));
    }

    /** Records an incremental achievement at the given step count. */
    public void setSteps(String id, int numSteps)
    {
        // Overwrites, so steps can go down; Play Games never lowers progress.
        mService.achievements.put(id, new GamesService.StoredAchievement(id, Achievement.TYPE_INCREMENTAL, numSteps));
    }

    /** Records a standard achievement, unlocked. */
    public void unlock(String id)
    {
        mService.achievements.put(id, new GamesService.StoredAchievement(id, Achievement.TYPE_STANDARD, 0));
    }
}
