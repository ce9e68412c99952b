// Stand-in for the Google Mobile Ads SDK (AdMob), which no registry serves: only the members that the
// game calls. Loads always fill, and a shown ad reports shown, then its reward, then dismissed.
package com.google.android.gms.ads;

public abstract class AdListener
{
    public void onAdLoaded() {}
    public void onAdFailedToLoad(LoadAdError error) {}
    public void onAdClicked() {}
    public void onAdOpened() {}
    public void onAdClosed() {}
}
