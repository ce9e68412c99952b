// Stand-in for the Google Mobile Ads SDK (AdMob), which no registry serves: only the members that the
// game calls. Loads always fill, and a shown ad reports shown, then its reward, then dismissed.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/** The banner: a plain coloured view that fills its layer once loaded. */
public class AdView extends View
{
    private AdListener mAdListener;

    public AdView(Context context)
    {
        super(context);
    }

    public void setAdSize(AdSize adSize)
    {
    }

    public void setAdUnitId(String adUnitId)
    {
    }

    public void setAdListener(AdListener listener)
    {
        mAdListener = listener;
    }

    /**
     * No size or unit id check; the SDK throws without them.
     */
    public void loadAd(AdRequest request)
    {
        new Handler(Looper.getMainLooper()).post(() -> {
            setBackgroundColor(Color.rgb(0x2E, 0x7D, 0x32));
            if (mAdListener != null)
                mAdListener.onAdLoaded();
        });
    }

    public void pause()
    {
    }

    public void resume()
    {
    }

    public void destroy()
    {
        mAdListener = null;
    }
}
