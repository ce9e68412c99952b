// Stand-in for Firebase Authentication, which no registry serves: only the members that the game calls.
// A Play Games credential signs in when its server auth code is not empty, as a user whose
// "playgames.google.com" entry is made from that code; any other credential fails.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth
{
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser mCurrentUser;

    public static FirebaseAuth getInstance()
    {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser()
    {
        return mCurrentUser;
    }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential)
    {
        if (!PlayGamesAuthProvider.PROVIDER_ID.equals(credential.mProvider) || credential.mCode == null || credential.mCode.isEmpty())
            return Tasks.forException(new IllegalArgumentException("Invalid credential"));

        // The Play Games entry carries the player that the code was issued for; here the code
        // itself stands for that player.
        String code = credential.mCode;
        UserInfo playGames = new UserInfo()
        {
            @Override
            public String getProviderId()
            {
                return PlayGamesAuthProvider.PROVIDER_ID;
            }

            @Override
            public String getUid()
            {
                return code;
            }

            @Override
            public String getDisplayName()
            {
                return "Player " + code;
            }
        };
        // Held only in memory; real Firebase keeps the signed-in user across app restarts.
        mCurrentUser = new FirebaseUser("firebase-" + code, playGames);
        return Tasks.forResult(new AuthResult() {});
    }
}
