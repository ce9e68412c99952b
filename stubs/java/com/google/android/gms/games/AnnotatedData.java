// Stand-in for Play Games Services v1, which no registry serves: only the members that the game calls,
// on an in-memory games service (one per app) that records achievements, scores and signed-in players.
package com.google.android.gms.games;

public class AnnotatedData<T>
{
    private final T mData;

    AnnotatedData(T data)
    {
        mData = data;
    }

    public T get()
    {
        return mData;
    }
}
