// Stand-in for Firebase Authentication, which no registry serves: only the members that the game calls.
// A Play Games credential signs in when its server auth code is not empty, as a user whose
// "playgames.google.com" entry is made from that code; any other credential fails.
package com.google.firebase.auth;

public interface UserInfo
{
    String getProviderId();

    String getUid();

    String getDisplayName();
}
