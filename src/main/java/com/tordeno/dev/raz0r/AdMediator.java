/*
 * Drives AdMob banner, interstitial and rewarded ads for the native activity, with a consent step
 * in front of all ad loading. onCreate checks the ids, builds the banner view when a banner unit
 * is set, and asks the User Messaging Platform for the consent status. Once the status is known,
 * or after a form is dismissed or fails, control ends in ServeAds. ServeAds clears m_ConsentBlock,
 * initialises the SDK, loads the banner and caches one interstitial and one rewarded ad. Each
 * full-screen ad is single-use: its content callbacks drop it, report the end through AdEnded and
 * call Cache for the next one, while m_InterCaching and m_RewardedCaching keep at most one load of
 * each kind in flight.
 */
package com.tordeno.dev.raz0r;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

public class AdMediator extends AdMediationBase {

    /**
     * Every diagnostic in this class goes through here, logged at warning level under one tag;
     * null messages are logged as empty text.
     */
    public void printf(String message)
    {
        if (message == null) message = "";
        Log.w("raz0r ", message);
    }
    
    /**
     * Created on the UI thread by CreateBanner and cleared by RemoveBanner; null means there is no
     * banner, so ServeAds skips the banner load and SetBannerVisibility and RemoveBanner return
     * early.
     */
    private AdView m_BannerAdView = null;

    // AdMob
    private RewardedAd m_RewardedVideoAd = null;
    /**
     * Set only by the reward callback during a show, and read on dismiss to choose
     * AdEnded(eAD_VIDEO, 1) or AdEnded(eAD_VIDEO, 0).
     */
    private boolean    m_RewardedGiveReward = false;
    /**
     * True from the moment a rewarded load is started until its load callback succeeds or fails,
     * so overlapping CacheRewarded calls are refused instead of starting a second load.
     */
    private boolean    m_RewardedCaching = false;

    /**
     * Holds one loaded interstitial; it is cleared as soon as it shows or fails to show, so
     * IsReady(eAD_INTER) is true only between load and show.
     */
    private InterstitialAd m_InterstitialAd = null;
    /**
     * Same single-flight guard as m_RewardedCaching, but for interstitial loads.
     */
    private boolean        m_InterCaching = false;

    
    @Override
    public void onCreate(RazorNativeActivity activity)
    {
        // The id fields checked below are read only after the base onCreate has run.
        super.onCreate(activity);

        // Personalised ads are on by default; set after the base onCreate, this value holds until
        // SetUsePersonalisedAds changes it.
        m_PersonalisedAds = true;

        // Nothing can be set up without an app id.
        if (m_AppID == null)
        {
            printf("Error: No AppId supplied");
            return;
        }
        else if(m_AppID.equals("none"))
        {
            printf("Admob appid not supplied");
            return;
        }

        // Each early return skips CheckConsent, so ServeAds is not reached from onCreate and no ad
        // is loaded.
        if (m_BannerAdUnitId == null && m_InterstitialAdUnitId == null && m_RewardAdUnitId == null)
        {
            printf("Error: No Advert UnitId supplied");
            return;
        }

        // The banner view exists only with a banner unit id, but the consent check runs when any
        // of the three ids is set, so an interstitial-only setup still gets consent and caching.
        if (m_BannerAdUnitId != null)
            CreateBanner();

        CheckConsent();
    }

    @Override
    public void ShowConsentForm() {
        // The form is loaded and shown on the UI thread; dismissal and load failure both end in
        // ServeAds, so ads are served whatever the form outcome.
        m_Activity.runOnUiThread(
                () -> UserMessagingPlatform.loadConsentForm(
                        m_Activity,
                        consentForm -> {
                            printf("consent form loaded ok");
                            consentForm.show(
                                    m_Activity,
                                    formError -> {
                                        printf("consent form dismissed22");
                                        ServeAds();
                                    });
                             },
                        formError -> {
                            printf("consent form load failed:" + formError.getMessage());
                            ServeAds();
                        }
                ));
        return;
    }

    /**
     * Chooses the next step from the consent status: REQUIRED shows the form first, any other
     * status goes straight to ServeAds, and a failed status request also falls back to ServeAds so
     * ads are not left unserved.
     */
    private void CheckConsent() {

        // m_WithinEU comes from the activity's own EU check, independently of the consent status
        // requested below.
        if (RazorNativeActivity.NeedsEUWarning(m_Activity)) {
            printf("Probably EU.");
            m_WithinEU = true;
        }
        else {
            printf("Probably non-EU.");
            m_WithinEU = false;
        }

        printf("Setting params");

        // Set tag for under age of consent. false means users are not under age
        // of consent.
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(m_Activity);
        printf("requesting consent info");
        consentInformation.requestConsentInfoUpdate(
                m_Activity,
                params,
                () -> {
                    printf("gotupdate : con=" + consentInformation.getConsentStatus() + "avail = " + consentInformation.isConsentFormAvailable());
                    // Only REQUIRED triggers the form; NOT_REQUIRED, OBTAINED and UNKNOWN all
                    // serve ads right away.
                    if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED)
                    {
                        ShowConsentForm();
                    }
                    else
                    {
                        ServeAds();
                    }
                },
                formError -> {
                    // Handle the error.
                    printf("consent erro" + formError.getMessage());
                    ServeAds();
                });



    }



    /**
     * Builds a fresh request for each load; when personalised ads are off it adds the AdMob
     * adapter's npa extra set to 1, which asks for non-personalised ads. The flag is read at build
     * time, so a change applies only to later loads.
     */
    AdRequest BuildAdRequest() {
        AdRequest.Builder adRequest = new AdRequest.Builder();

        if (m_PersonalisedAds == false)
        {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        return adRequest.build();
    }

    /**
     * Starts at most one rewarded load. Returns false when no rewarded unit is set or a load is
     * already running, and true when an ad is already held or a load was started; the loaded ad
     * arrives later through the load callback.
     */
    private boolean CacheRewarded () {

        if (m_RewardAdUnitId == null) {
            printf("Not caching rewarded, no add unitid.");
            return false;
        }

        if (m_RewardedCaching) {
            printf("Not caching rewarded, already caching.");
            return false;
        }

        if (IsReady(eAD_VIDEO)) {
            printf("NOT caching, already got video ad.");
            return true;
        }

        printf("Caching reward video");

        // Cleared when a new load starts, so a reward from the previous show cannot make the next
        // dismissal report a reward.
        m_RewardedGiveReward = false;
        // Set before posting to the UI thread, so a second call that arrives before the runnable
        // runs is already refused.
        m_RewardedCaching = true;

        m_Activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        AdRequest adRequest = BuildAdRequest();

                        RewardedAd.load(m_Activity, m_RewardAdUnitId,
                                adRequest, new RewardedAdLoadCallback() {
                            @Override
                            public void onAdLoaded(RewardedAd rewardedAd) {
                                super.onAdLoaded(rewardedAd);
                                printf("REWARDED LOADED.");
                                m_RewardedCaching = false;
                                m_RewardedVideoAd = rewardedAd;

                                // The content callback is attached to each newly loaded ad object,
                                // so every ad reports through the same shared fields and AdEnded
                                // calls.
                                m_RewardedVideoAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // The ad object is single-use, so it is dropped as soon as
                                        // it shows and IsReady(eAD_VIDEO) then reports false.
                                        m_RewardedVideoAd = null;
                                        printf("REWARDED SHOWING.");
                                        AdStarted(eAD_VIDEO, 1);
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        printf("Rewarded FAILED TO SHOW " + adError.toString());
                                        m_RewardedVideoAd = null;
                                        // Show already reported the start: end it, unrewarded, and cache the next ad.
                                        AdEnded(eAD_VIDEO, 0);
                                        Cache(eAD_VIDEO);
                                    }

                                    @Override
                                    public void onAdDismissedFullScreenContent() {

                                        printf("Ad was dismissed.");
                                        m_RewardedVideoAd = null;
                                        // Reports 1 only if Show's reward listener set the flag
                                        // during this show; the Cache call below starts a load
                                        // that resets the flag to false.
                                        if (m_RewardedGiveReward) AdEnded(eAD_VIDEO, 1);
                                        else AdEnded(eAD_VIDEO, 0);

                                        // Cache next ad.
                                        Cache(eAD_VIDEO);
                                    }
                                });
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                printf("FAILED TO LOAD rewarded ad:" + loadAdError.toString());
                                m_RewardedCaching = false;
                                // No retry is made here; the next Cache(eAD_VIDEO) call starts
                                // another load.
                                m_RewardedVideoAd = null;
                            }
                        });
                    }
                }
        );

        return true;
    }



    /**
     * Mirrors CacheRewarded for interstitials, but returns true only when an interstitial is
     * already held; both a refusal and a started load return false.
     */
    private boolean CacheInter()
    {
        if (m_InterstitialAdUnitId == null) {
            printf("Not caching inter, no ad unitid.");
            return false;
        }

        if (m_InterCaching) {
            printf("Not caching, caching already in progress.");
            return false;
        }

        if (IsReady(eAD_INTER)) {
            printf("NOT caching, already got interstitial ad.");
            return true;
        }

        printf("Caching inter.");

        // Set before posting, so overlapping calls are refused until the load callback clears it.
        m_InterCaching = true;

        m_Activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {

                        AdRequest adRequest = BuildAdRequest();
                        printf("START INTERLOAD");
                        InterstitialAd.load(m_Activity, m_InterstitialAdUnitId,
                                adRequest, new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(InterstitialAd interstitialAd) {
                                super.onAdLoaded(interstitialAd);
                                printf("Got Interstitial");
                                m_InterstitialAd = interstitialAd;
                                m_InterCaching = false;

                                m_InterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        printf("Interstitial closed");
                                        // Set the ad reference to null so you don't show the ad a second time.
                                        AdEnded(eAD_INTER, 1);
                                        m_InterstitialAd = null;
                                        // Cache checks m_ConsentBlock and IsSupported before
                                        // calling CacheInter, and IsReady now sees no ad, so a
                                        // fresh load starts unless one is already running.
                                        Cache(eAD_INTER);
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        printf("The ad failed to show.");
                                        m_InterstitialAd = null;
                                        // Show already reported the start: end it and cache the next ad.
                                        AdEnded(eAD_INTER, 0);
                                        Cache(eAD_INTER);
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // The interstitial is dropped once it is on screen, so
                                        // IsReady reports false during the show and the dismiss
                                        // callback only has to report the end and cache the next
                                        // one.
                                        m_InterstitialAd = null;
                                        printf("The ad was shown.");
                                    }
                                });
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                printf("Interstitial failed to load");
                                m_InterstitialAd = null;
                                m_InterCaching = false;

                                String error = String.format(
                                        "onAdFailedToLoad (%s)"
                                        ,loadAdError.toString());

                                printf(error);
                            }
                        });

                    }
                }
        );

        return false;
    }



    /**
     * Builds the banner view on the UI thread: dimensions are computed first, then the banner
     * layer is created, and the view is sized from the screen width and added to that layer. The
     * ad itself is loaded later by ServeAds, once the SDK is initialised.
     */
    @Override
    public void CreateBanner()
    {
        m_Activity.runOnUiThread(() -> {

            // Sizes
            ComputeBannerDimensions();

            CreateBannerLayer();

            if (getBannerLayer() == null)
            {
                printf("Failed to create Banner Layer");
                return;
            }

            m_BannerAdView = new AdView(m_Activity);
            DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();

            // Uses the same pixel-to-dp width conversion as ComputeBannerDimensions, so the
            // requested adaptive size matches the stored height; for example, 1080 px at density
            // 2.625 gives 411.43, cast to a 411 dp wide banner.
            AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(m_Activity, (int) (m_BannerWidth/ displayMetrics.density));
            m_BannerAdView.setAdSize(adSize);

            m_BannerAdView.setAdUnitId(m_BannerAdUnitId);

            printf("Banner size : " + adSize.getWidthInPixels(m_Activity)+ "x" +  adSize.getHeightInPixels(m_Activity));
            
            // Add it.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            getBannerLayer().addView(m_BannerAdView, params);
            m_BannerAdView.setVisibility(View.VISIBLE);

            // The listener only logs, and a failed banner load is not retried here.
            m_BannerAdView.setAdListener(
                    new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            printf("Admob banner loaded");
                        }

                        // Listen for errors
                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                            printf("Admob banner failed to load" + error);
                        }

                        // Unused Listener Methods
                        @Override
                        public void onAdClicked() {
                        }

                        @Override
                        public void onAdOpened() {
                        }

                        @Override
                        public void onAdClosed() {
                        }
                    }
            );
        });
    }

    
    /**
     * Stores the full screen width in pixels and the anchored adaptive banner height for that
     * width. The width is converted to dp because the AdSize call takes dp, and the height comes
     * back in pixels.
     */
    @Override
    public void ComputeBannerDimensions()
    {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        m_BannerWidth = displayMetrics.widthPixels;
        int adWidth = (int) (m_BannerWidth / displayMetrics.density);
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(m_Activity, adWidth);
        m_BannerHeight = adSize.getHeightInPixels(m_Activity);
    }

    /**
     * Reached from every consent path. Clearing m_ConsentBlock first lets IsReady and Cache work.
     * Initialisation then completes asynchronously, and only its callback loads the banner and
     * caches each full-screen ad.
     */
    @Override
    public void ServeAds() {
        printf("Serving ads with vis set to " + m_Visibility);
        
        m_ConsentBlock = false;

        MobileAds.initialize(m_Activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                if (m_BannerAdView != null)
                {
                    // Apply the current visibility before loading the banner.
                    SetBannerVisibility(m_Visibility);

                    AdRequest request = BuildAdRequest();
                    m_BannerAdView.loadAd(request);
                }

                // These loaders are called directly, so they skip Cache's consent and IsSupported
                // checks; each still returns early when its unit id is missing.
                CacheInter();
                CacheRewarded();
            }
        });
    }



    /**
     * Readiness comes only from the held ad objects. It is false while consent blocks ads, when
     * the type is unsupported, and for any type other than eAD_INTER and eAD_VIDEO.
     */
    @Override
    public boolean IsReady(int AdType) {
        if (m_ConsentBlock) return false;
        if (! IsSupported(AdType)) return false;

        if (AdType == eAD_INTER)
            return m_InterstitialAd != null;

        if (AdType == eAD_VIDEO)
            return m_RewardedVideoAd != null;

        return false;
    }

    /**
     * Routes a cache request to the loader for its type after the consent and support checks; it
     * returns the loader's result, whose meaning differs between the two types.
     */
    @Override
    public boolean Cache(int AdType)
    {
        if (m_ConsentBlock) {
            printf("Not caching ads, consent not determined");
            return false;
        }
        if (! IsSupported(AdType)) {
            printf("Not caching ad, ad type not supported : " + AdType);
            return false;
        }

        if (AdType == eAD_INTER)
            return CacheInter();
        if (AdType == eAD_VIDEO)
            return CacheRewarded();

        return false;
    }

    /**
     * AdStarted is reported synchronously: with 0 when nothing is ready, or with 1 before the show
     * is posted. A true result only means the show was queued; a later show failure arrives as
     * AdEnded(type, 0) from the ad's content callback.
     */
    @Override
    public boolean Show(int AdType) {
        if (IsReady(AdType) == false)
        {
            printf("show ad failed, IsReady() = false ad type:"+GetStringForAdType(AdType));
            AdStarted(AdType, 0);
            return false;
        }
        AdStarted(AdType, 1);
        printf("Showing ad type " + GetStringForAdType(AdType));

        if (AdType == eAD_INTER) {

            m_Activity.runOnUiThread(() -> {
                // For interstitials AdStarted(eAD_INTER, 1) is reported twice, here and just above.
                AdStarted(eAD_INTER, 1);
                printf("Showing Interstitial");

                // The ad may have been cleared between the IsReady check and this runnable, so it
                // is checked again; if it is gone, nothing is shown and no AdEnded follows.
                if (m_InterstitialAd != null)
                {
                    m_InterstitialAd.show(m_Activity);
                }
            });

            return true;
        }

        if (AdType == eAD_VIDEO) {

            m_Activity.runOnUiThread(() -> {

                if (m_RewardedVideoAd != null)
                {
                    // The rewarded ad is shown on RazorNativeActivity.CurrentActivity rather than
                    // on m_Activity. The listener only sets the flag, and the reward is reported
                    // at dismissal.
                    m_RewardedVideoAd.show(RazorNativeActivity.CurrentActivity, rewardItem -> {
                        // Handle the reward.
                        printf("The user earned the reward.");
                        m_RewardedGiveReward = true;
                    });
                }
            });

            return true;
        }

        return false;
    }


    /**
     * Stores the requested state only when a banner and an activity exist, so a call made before
     * the banner view is created is not remembered; hiding also pauses the view and showing
     * resumes it.
     */
    @Override
    public void SetBannerVisibility(boolean vis)
    {
        printf("Java SetBannerVisibility called with " + vis);
        
        if (m_BannerAdView == null) return;

        if (m_Activity == null) return;

        m_Visibility = vis;

        m_Activity.runOnUiThread(() -> {

            // Checked again on the UI thread because RemoveBanner may have destroyed the view
            // after the outer check.
            if ( m_BannerAdView == null ) return;

            if (vis) {
                m_BannerAdView.setVisibility(View.VISIBLE);
                m_BannerAdView.resume();
            }
            else
            {
                m_BannerAdView.setVisibility(View.GONE);
                m_BannerAdView.pause();
            }
        });
    }

    /**
     * Read by BuildAdRequest, so it affects only loads started afterwards; the already loaded
     * banner and any cached ads keep the old setting.
     */
    @Override
    public void SetUsePersonalisedAds(boolean vis)
    {
        m_PersonalisedAds = vis;
        printf("SETTING PRIVACY to " + vis);
    }

    /**
     * Hides, detaches and destroys the banner view on the UI thread, then clears the field so
     * SetBannerVisibility, RemoveBanner and ServeAds treat the banner as absent; a new banner
     * needs another CreateBanner call.
     */
    @Override
    public void RemoveBanner() {
        printf(">>>>REMOVE BANNER LAYER");

        if (m_BannerAdView == null) return;
        if ( m_Activity == null) return;

        m_Activity.runOnUiThread(() -> {

            if (m_BannerAdView == null ) return;

            m_BannerAdView.setVisibility(View.GONE);

            getBannerLayer().removeView(m_BannerAdView);
            m_BannerAdView.destroy();

            m_BannerAdView = null;

            // Clear banner width and height in case the layer isn't re-created straight away.
            m_BannerWidth = 0;
            m_BannerHeight = 0;
        });
    }
}
