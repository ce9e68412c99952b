// Stand-in for Play Games Services v1, which no registry serves: only the members that the game calls,
// on an in-memory games service (one per app) that records achievements, scores and signed-in players.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.achievement.Achievement;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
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
        // As the real clients: none is made without a signed-in account.
        Objects.requireNonNull(account, "GoogleSignInAccount must not be null");
        GamesService service = SERVICES.computeIfAbsent(context.getApplicationContext(), c -> new GamesService());
        service.players.put(account.getId(), new PlayerEntity(account.getId(), account.getDisplayName()));
        return service;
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
