// Stand-in for Play Games Services v1, which no registry serves: only the members that the game calls,
// on an in-memory games service (one per app) that records achievements, scores and signed-in players.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/** The games service that the clients talk to: one per application, held in memory. */
final class GamesService
{
    private static final Map<Context, GamesService> SERVICES = new WeakHashMap<>();

    final Map<String, Player> players = new HashMap<>();
    final Map<String, StoredAchievement> achievements = new LinkedHashMap<>();
    final Map<String, Long> scores = new HashMap<>();

    static synchronized GamesService of(Context context, GoogleSignInAccount account)
    {
        GamesService service = SERVICES.computeIfAbsent(context.getApplicationContext(), c -> new GamesService());
        if (account != null)
            service.players.put(account.getId(), new PlayerEntity(account.getId(), account.getDisplayName()));
        return service;
    }

    /** What the service answers a client: the result when signed in, a failure when not. */
    static <T> Task<T> answer(GoogleSignInAccount account, T result)
    {
        if (account == null)
            return Tasks.forException(new IllegalStateException("Not signed in"));
        return Tasks.forResult(result);
    }

    static final class StoredAchievement implements Achievement
    {
        private final String mId;
        private final int mType;
        private final int mSteps;

        StoredAchievement(String id, int type, int steps)
        {
            mId = id;
            mType = type;
            mSteps = steps;
        }

        @Override
        public String getAchievementId()
        {
            return mId;
        }

        @Override
        public int getType()
        {
            return mType;
        }

        @Override
        public int getCurrentSteps()
        {
            return mSteps;
        }
    }
}
