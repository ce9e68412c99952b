// Stand-in for the Google Mobile Ads SDK (AdMob), which no registry serves: only the members that the
// game calls. Loads always fill, and a shown ad reports shown, then its reward, then dismissed.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus
{
}
