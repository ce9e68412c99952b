// Stand-in for Firebase Authentication, which no registry serves: only the members that the game calls.
// A Play Games credential signs in when its server auth code is not empty, as a user whose
// "playgames.google.com" entry is made from that code; any other credential fails.
package com.google.firebase.auth;

import java.util.Collections;
import java.util.List;

public class FirebaseUser
{
    private final String mUid;
    private final List<UserInfo> mProviderData;

    FirebaseUser(String uid, UserInfo provider)
    {
        mUid = uid;
        mProviderData = Collections.singletonList(provider);
    }

    public String getUid()
    {
        return mUid;
    }

    public List<? extends UserInfo> getProviderData()
    {
        return mProviderData;
    }
}
