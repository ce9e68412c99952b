// Stand-in for Play Games Services v1, which no registry serves: only the members that the game calls,
// on an in-memory games service (one per app) that records achievements, scores and signed-in players.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient
{
    public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";
    public static final String EXTRA_SCORE = "com.google.android.gms.games.SCORE";

    private final GamesService mService;

    LeaderboardsClient(GamesService service)
    {
        mService = service;
    }

    public Task<Intent> getAllLeaderboardsIntent()
    {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS"));
    }

    /** The leaderboard's screen, with the score that the player has there. */
    public Task<Intent> getLeaderboardIntent(String leaderboardId)
    {
        Intent intent = new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
        if (mService.scores.containsKey(leaderboardId))
            intent.putExtra(EXTRA_SCORE, mService.scores.get(leaderboardId).longValue());
        return Tasks.forResult(intent);
    }

    public void submitScore(String leaderboardId, long score)
    {
        // Overwrites even with a lower score; a Play Games leaderboard keeps the best.
        mService.scores.put(leaderboardId, score);
    }
}
