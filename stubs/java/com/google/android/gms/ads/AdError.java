// Stand-in for the Google Mobile Ads SDK (AdMob), which no registry serves: only the members that the
// game calls. Loads always fill, and a shown ad reports shown, then its reward, then dismissed.
package com.google.android.gms.ads;

public class AdError
{
    private final int mCode;
    private final String mMessage;

    public AdError(int code, String message)
    {
        mCode = code;
        mMessage = message;
    }

    public String getMessage()
    {
        return mMessage;
    }

    @Override
    public String toString()
    {
        // The SDK's toString gives JSON instead.
        return "AdError " + mCode + ": " + mMessage;
    }
}
