// Stand-in for Play Games Services v1, which no registry serves: only the members that the game calls,
// on an in-memory games service (one per app) that records achievements, scores and signed-in players.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient
{
    private final GamesService mService;

    PlayersClient(GamesService service)
    {
        mService = service;
    }

    /** A player that the service knows: one who has signed in on it. */
    public Task<AnnotatedData<Player>> loadPlayer(String playerId)
    {
        Player player = mService.players.get(playerId);
        // Only signed-in players load here; the real client loads any player id.
        if (player == null)
            return Tasks.forException(new IllegalArgumentException("Unknown player " + playerId));
        return Tasks.forResult(new AnnotatedData<>(player));
    }

    public Task<Intent> getPlayerSearchIntent()
    {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SEARCH_PLAYERS"));
    }
}
