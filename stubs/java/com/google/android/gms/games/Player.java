// Stand-in for Play Games Services v1, which no registry serves: only the members that the game calls,
// on an in-memory games service (one per app) that records achievements, scores and signed-in players.
package com.google.android.gms.games;

import android.os.Parcelable;

public interface Player extends Parcelable
{
    String getPlayerId();

    String getDisplayName();
}
