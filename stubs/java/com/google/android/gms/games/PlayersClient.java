// Stand-in for Play Games Services v1, which no registry serves: only the members that the game calls,
// on an in-memory games service (one per app) that records achievements, scores and signed-in players.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient
{
    private final GamesService mService;
    private final GoogleSignInAccount mAccount;

    PlayersClient(GamesService service, GoogleSignInAccount account)
    {
        mService = service;
        mAccount = account;
    }

    /** A player that the service knows: one who has signed in on it. */
    public Task<AnnotatedData<Player>> loadPlayer(String playerId)
    {
        Player player = mService.players.get(playerId);
        if (player == null)
            return Tasks.forException(new IllegalArgumentException("Unknown player " + playerId));
        return GamesService.answer(mAccount, new AnnotatedData<>(player));
    }

    public Task<Intent> getPlayerSearchIntent()
    {
        return GamesService.answer(mAccount, new Intent("com.google.android.gms.games.SEARCH_PLAYERS"));
    }
}
