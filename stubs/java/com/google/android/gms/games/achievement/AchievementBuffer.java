// Stand-in for Play Games Services v1, which no registry serves: only the members that the game calls,
// on an in-memory games service (one per app) that records achievements, scores and signed-in players.
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AchievementBuffer
{
    private List<Achievement> mAchievements;

    public AchievementBuffer(Collection<? extends Achievement> achievements)
    {
        mAchievements = new ArrayList<>(achievements);
    }

    public int getCount()
    {
        return mAchievements.size();
    }

    public Achievement get(int position)
    {
        return mAchievements.get(position);
    }

    public void release()
    {
        mAchievements = new ArrayList<>();
    }
}
