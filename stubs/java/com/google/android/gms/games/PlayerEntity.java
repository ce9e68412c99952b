// Stand-in for Play Games Services v1, which no registry serves: only the members that the game calls,
// on an in-memory games service (one per app) that records achievements, scores and signed-in players.
package com.google.android.gms.games;

import android.os.Parcel;

public final class PlayerEntity implements Player
{
    private final String mPlayerId;
    private final String mDisplayName;

    public PlayerEntity(String playerId, String displayName)
    {
        mPlayerId = playerId;
        mDisplayName = displayName;
    }

    @Override
    public String getPlayerId()
    {
        return mPlayerId;
    }

    @Override
    public String getDisplayName()
    {
        return mDisplayName;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(mPlayerId);
        dest.writeString(mDisplayName);
    }

    public static final Creator<PlayerEntity> CREATOR = new Creator<PlayerEntity>()
    {
        @Override
        public PlayerEntity createFromParcel(Parcel source)
        {
            return new PlayerEntity(source.readString(), source.readString());
        }

        @Override
        public PlayerEntity[] newArray(int size)
        {
            return new PlayerEntity[size];
        }
    };
}
