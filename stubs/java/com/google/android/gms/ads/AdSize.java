// Stand-in for the Google Mobile Ads SDK (AdMob), which no registry serves: only the members that the
// game calls. Loads always fill, and a shown ad reports shown, then its reward, then dismissed.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize
{
    /** The height of a standard banner, in dp. */
    private static final int BANNER_HEIGHT_DP = 50;

    private final int mWidthDp;
    private final int mHeightDp;

    private AdSize(int widthDp, int heightDp)
    {
        mWidthDp = widthDp;
        mHeightDp = heightDp;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp)
    {
        // Always 50 dp; the SDK sizes adaptive banners by screen.
        return new AdSize(widthDp, BANNER_HEIGHT_DP);
    }

    public int getWidthInPixels(Context context)
    {
        return Math.round(mWidthDp * context.getResources().getDisplayMetrics().density);
    }

    public int getHeightInPixels(Context context)
    {
        return Math.round(mHeightDp * context.getResources().getDisplayMetrics().density);
    }
}
