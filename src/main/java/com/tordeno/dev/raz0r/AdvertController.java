/*
 * Registers interstitial and video ad providers in a map whose keys join an ad type and a provider
 * name, such as "eAD_VIDEOeAD_ADMOB". It forwards Activity lifecycle events to every registered
 * provider and sends cache, show, custom-ID and availability requests to the provider named by
 * key. Those requests reach a provider only after onStart has set AdvertsReady. One banner is also
 * managed: CreateBannerLayer builds the container that EnableBannerProvider fills with an AdMob or
 * Millennial Media view, and SetBannerVisibility and RemoveBanner change it on the UI thread. The
 * video and interstitial start and finish callbacks hide or restore that banner and notify
 * RazorNativeActivity.
 */
package com.tordeno.dev.raz0r;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.millennialmedia.AppInfo;
import com.millennialmedia.InlineAd;
import com.millennialmedia.MMException;
import com.millennialmedia.MMSDK;
import com.millennialmedia.UserData;

import java.util.GregorianCalendar;
import java.util.HashMap;

public class AdvertController {

  // Represents every Ad Provider, (AppLovin, AdMob, etc)
  interface AdvertBase
  {
    /**
     * The controller's CacheAd, ShowAd, SetCustomID and CanDoAd return these boolean results to
     * the caller unchanged.
     */
    public boolean CacheAd(Activity Parent);
    public boolean ShowAd(Activity Parent);
    public boolean SetCustomID(Activity Parent,String CustomID);
    public boolean CanDoAd(Activity Parent);
    public void onPause(Activity Parent);
    public void onStart(Activity Parent);
    public void onResume(Activity Parent);
    public void onStop(Activity Parent);
    public void onDestroy(Activity Parent);
    /**
     * Should return true when the provider consumed the back press; the controller ORs these
     * results across all providers.
     */
    public boolean onBackPressed();
  }

  /**
   * Set by onStart; until then CacheAd, ShowAd, SetCustomID and CanDoAd return false without
   * calling any provider.
   */
  private boolean AdvertsReady = false;
  private AdView adView = null;
  private Activity ctx = null;
  private FrameLayout parent = null;
  private InlineAd mmbanner = null;
  /**
   * Holds "AM" or "MM" once a banner has been enabled, and null when there is none;
   * SetBannerVisibility does nothing while it is null.
   */
  private String BannerProvider = null;

  // Key is the type of add prov_type - ie eAD_INTEReAD_MM
  private HashMap<String,AdvertBase> AdvertProviders = new HashMap<String,AdvertBase>();

  /**
   * Stays false if MMSDK.initialize throws IllegalStateException, so a later call to InitMMSDK
   * tries again.
   */
  private boolean MMSDKInitialised = false;

  AdvertController()
  {
  }

  public void InitMMSDK(Activity a, String mopub)
  {
    if (!MMSDKInitialised)
    {
	  try
	  {
	    MMSDK.initialize(a);
	    UserData userdata = new UserData().setAge(50).setGender(UserData.Gender.FEMALE);
	    MMSDK.setUserData(userdata);
	    AppInfo appInfo = new AppInfo().setMediator("mopubsdk");
        appInfo.setSiteId(mopub);
        MMSDK.setAppInfo(appInfo);
	    MMSDKInitialised = true;
	  }
	  catch (IllegalStateException e)
	  {
		RazorNativeActivity.Debug("FAILED TO INIT MM");
	  }
    }
  }

  /**
   * A null interstitial or video ID skips that provider. Putting an existing key again replaces
   * the earlier provider.
   */
  public void EnableMM(Activity a, String mopub_appid, String mopub_inter, String mopub_vid)
  {
    InitMMSDK(a,mopub_appid);
    if (mopub_inter!=null)
    {
      AdvertBase MMInter = new Ads_MM(a,mopub_inter,false);
      AdvertProviders.put("eAD_INTEReAD_MM",MMInter);
    }
    if (mopub_vid!=null)
    {
      AdvertBase MMVideo = new Ads_MM(a,mopub_vid,true);
      AdvertProviders.put("eAD_VIDEOeAD_MM",MMVideo);
    }
  }


  public void EnableAdMob(Activity parent,String AdMobInterstitialID,String AdMobVideoID)
  {

    if (AdMobInterstitialID!=null)
    {
      AdvertBase adsAdMob = new Ads_AdMob_INTER(parent,AdMobInterstitialID,false);
      AdvertProviders.put("eAD_INTEReAD_ADMOB",adsAdMob);
    }

    if (AdMobVideoID!=null)
    {
      // The same class is used for both keys; the third constructor argument true selects the
      // video variant.
      AdvertBase adsvid = new Ads_AdMob_INTER(parent,AdMobVideoID,true);
      AdvertProviders.put("eAD_VIDEOeAD_ADMOB",adsvid);
    }


  }

  public void EnableAmazon(Activity parent, String InterstitialID)
  {
  }

  public void EnableAdColony(Activity parent,
		              String AdColonyAppID,
		              String AdColonyZoneID,
		              String newCustomID)
  {
    // AC uses 14+ ...
    if (android.os.Build.VERSION.SDK_INT >= 14)
    {
      // Below API 14 nothing is registered, so a lookup of "eAD_VIDEOeAD_ADCOLONY" logs a miss and
      // every request for it returns false.
      AdvertBase adsAdColony = new Ads_AdColony(parent, AdColonyAppID,AdColonyZoneID, newCustomID);
      AdvertProviders.put("eAD_VIDEOeAD_ADCOLONY",adsAdColony);
    }
  }

  public void EnableVungle(Activity parent,
                    String AppID)
  {
    AdvertBase adsVungle = new Ads_Vungle(parent, AppID);
    AdvertProviders.put("eAD_VIDEOeAD_VUNGLE",adsVungle);
  }

  public void EnableChartBoost(Activity parent,
                        String ChartBoostAppId,
                        String ChartBoostSignature)
  {
    // One ChartBoost object serves the interstitial key directly and the video key through its
    // VideoAdverts field; the lifecycle loops visit each map value, so both entries receive every
    // callback.
    Ads_ChartBoost adsChartBoost = new Ads_ChartBoost(parent,ChartBoostAppId,ChartBoostSignature);
    AdvertProviders.put("eAD_INTEReAD_CHARTBOOST",adsChartBoost);
    AdvertProviders.put("eAD_VIDEOeAD_CHARTBOOST", adsChartBoost.VideoAdverts);
  }

  public void EnableAppLovin(Activity parent)
  {
    try
    {
      // If the SDK start or either constructor throws, the exception is only logged. For example,
      // if the video constructor throws, the interstitial entry stays registered and the video key
      // is missing.
      AppLovinSdk.initializeSdk(parent);

      AdvertBase adsAppLovin_INTER = new Ads_AppLovin_INTER(parent);
      AdvertProviders.put("eAD_INTEReAD_APPLOVIN",adsAppLovin_INTER);

      AdvertBase adsAppLovin_VIDEO = new Ads_AppLovin_VIDEO(parent);
      AdvertProviders.put("eAD_VIDEOeAD_APPLOVIN",adsAppLovin_VIDEO);

    }
    catch (Exception ex)
    {
      RazorNativeActivity.Debug("App lovin failed to start " + ex.getMessage());
    }

  }

  void onPause(Activity parent)
  {
	// HashMap iteration order is unspecified, so providers are notified in no fixed order. The
	// same holds for the other lifecycle loops.
	for (AdvertBase ad: AdvertProviders.values())
	{
	  ad.onPause(parent);
	}

  }


  void onResume(Activity parent)
  {
    for (AdvertBase ad: AdvertProviders.values())
    {
      ad.onResume(parent);
    }
  }

  void onStart(Activity parent)
  {
	// Start ads here

    for (AdvertBase ad: AdvertProviders.values())
    {
   	  ad.onStart(parent);
    }

	// Set only after every provider has received onStart, so requests cannot reach a provider that
	// has not been started.
	AdvertsReady = true;

  }

  void onStop(Activity parent)
  {
	// stop&cleanup ads here

    for (AdvertBase ad: AdvertProviders.values())
    {
      ad.onStop(parent);
    }

  }

  void onDestroy(Activity parent)
  {
    for (AdvertBase ad: AdvertProviders.values())
    {
   	  ad.onDestroy(parent);
    }
  }

  boolean onBackPressed()
  {
    boolean handled = false;
	// The loop does not stop at the first true result, so every provider sees the back press.
	for (AdvertBase ad: AdvertProviders.values())
	{
	  if (ad.onBackPressed()) handled = true;
	}
	return handled;
  }

  boolean IsSupported(String Who)
  {
    // A miss is also logged by FindAdvertProvider.
    return FindAdvertProvider(Who)!=null;
  }

  boolean CacheAd(Activity parent, String Who)
  {
	boolean result = false;

    // Unlike ShowAd, this returns false silently when adverts are not ready.
    if (AdvertsReady)
    {
      AdvertBase ad = FindAdvertProvider(Who);
      if (ad!=null)
      {
    	RazorNativeActivity.Debug("AdvertController.CacheAd(%s)", Who);
	    result = ad.CacheAd(parent);
      }
    }

    return result;
  }

  boolean ShowAd(Activity parent, String Who)
  {
    boolean result = false;

	if (AdvertsReady)
    {
      AdvertBase ad = FindAdvertProvider(Who);
      if (ad!=null)
      {
        RazorNativeActivity.Debug("AdvertController.ShowAd(%s)", Who);
        result = ad.ShowAd(parent);
      }
    }
    else
    {
	  RazorNativeActivity.Debug("AdvertController.ShowAd(%s) - Adverts not ready",Who);
    }

    return result;
  }


  boolean SetCustomID(Activity parent, String Who,String ID)
  {
    boolean result = false;

    if (AdvertsReady)
    {
      AdvertBase ad = FindAdvertProvider(Who);
      if (ad!=null)
      {
        RazorNativeActivity.Debug("AdvertController.SetCustomID(%s,%s)",Who,ID);
        result = ad.SetCustomID(parent,ID);
      }
    }
    else
    {
      RazorNativeActivity.Debug("AdvertController.SetCustomID(%s,%s) - Adverts not ready",Who,ID);
    }

    return result;
  }




  boolean CanDoAd(Activity parent, String Who)
  {
	boolean result = false;

    if (AdvertsReady)
    {
      AdvertBase ad = FindAdvertProvider(Who);
      if (ad!=null)
      {
        result = ad.CanDoAd(parent);
      }
    }
    else
    {
      RazorNativeActivity.Debug("AdvertController.CanDoAd(%s) - Adverts not ready",Who);
    }

    return result;
  }


  private AdvertBase FindAdvertProvider(String Who)
  {
    // Null means no provider was registered under this key, either because its Enable method was
    // never called or because it skipped registration.
    AdvertBase ad = AdvertProviders.get(Who);
    if (ad==null)
    {
      RazorNativeActivity.Debug("FindAdvertProvider(%s) failed",Who);
    }
    return ad;
  }

  public void VideoStarted(int what)
  {
    // Uses the static CurrentActivity instead of a passed Activity, so the banner is hidden before
    // the native side is told the video started.
    SetBannerVisibility(RazorNativeActivity.CurrentActivity, false);
    RazorNativeActivity.Adverts_VideoStarted(what);
  }

  public void VideoFinished(int what)
  {
    SetBannerVisibility(RazorNativeActivity.CurrentActivity, true);
    RazorNativeActivity.Adverts_VideoFinished(what);
  }


  public void InterstitialStarted(int what)
  {
    SetBannerVisibility(RazorNativeActivity.CurrentActivity, false);
    RazorNativeActivity.Adverts_InterstitialStarted(what);
  }

  public void InterstitialFinished(int what)
  {
    SetBannerVisibility(RazorNativeActivity.CurrentActivity, true);
    RazorNativeActivity.Adverts_InterstitialFinished(what);
  }


  // -----------------------------------------------------------------------------------------
  // BANNER ADS
  // -----------------------------------------------------------------------------------------

  private LinearLayout bannerlayer;

  public int GetBannerHeight(Activity ctx)
  {
    int h = 0;
    // Returns 0 below API 13, so callers reserve no banner space there.
    if (android.os.Build.VERSION.SDK_INT >= 13) // Smart Banner GetHeightInPixels
    {
      AdSize smartsize = AdSize.SMART_BANNER;
      h = smartsize.getHeightInPixels(ctx);
    }
    return h;
  }

  /**
   * Requires bannerlayer from CreateBannerLayer, because both branches attach the banner to it.
   * realappid is used only for the Millennial Media SDK setup; zoneid is the ad unit or placement
   * ID.
   */
  public boolean EnableBannerProvider(String prov,String realappid, String zoneid)
  {
	boolean result = true;

    RazorNativeActivity.Debug("Adding banner %s",prov);
	Activity ctx = RazorNativeActivity.CurrentActivity;

	if (prov.equals("AM")) // ADMOB
	{
      if (android.os.Build.VERSION.SDK_INT >= 13)
      {
        RazorNativeActivity.Debug("Adding ADMOB banner with ID %s",zoneid);

        BannerProvider = prov;

        adView = new AdView(ctx);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(zoneid);

        AdRequest adRequest = (new AdRequest.Builder())
            .setGender(AdRequest.GENDER_FEMALE)
            .setBirthday(new GregorianCalendar(1970, 1, 1).getTime())
            .build();

        adView.loadAd(adRequest);

        // The view fills bannerlayer, which CreateBannerLayer sized to the smart banner's pixel
        // dimensions.
        RelativeLayout.LayoutParams mAdViewLayoutParams = new RelativeLayout.LayoutParams(
                                 RelativeLayout.LayoutParams.FILL_PARENT,
                                 RelativeLayout.LayoutParams.FILL_PARENT);

        bannerlayer.addView(adView, mAdViewLayoutParams);
        adView.setVisibility(View.VISIBLE);
      }
      else
      {
        result = false;
      }
    }
	else if (prov.equals("MM")) // MMEDIA
    {
	  // Returns false below API 16 without changing BannerProvider.
	  if (android.os.Build.VERSION.SDK_INT<16) // requires 16+ so fail on < 16
      {
		result = false;
	  }
	  else
	  {
	    RazorNativeActivity.Debug("Adding MM banner");

        BannerProvider = prov;

        InitMMSDK(ctx,realappid);

        try
        {
          // createInstance attaches the inline ad to bannerlayer; if it throws MMException, the
          // method returns false immediately.
          mmbanner = InlineAd.createInstance(zoneid, bannerlayer);
        }
        catch (MMException e)
        {
          return false;
        }

        if (mmbanner!=null)
        {
          mmbanner.setListener(new InlineAd.InlineListener() {
            @Override
            public void onRequestSucceeded(InlineAd inlineAd) {
              RazorNativeActivity.Debug("Inline Ad loaded");
            }

            @Override
            public void onRequestFailed(InlineAd inlineAd, InlineAd.InlineErrorStatus errorStatus) {
              RazorNativeActivity.Debug("%s",errorStatus.toString());
            }

            @Override
            public void onClicked(InlineAd inlineAd) {
              RazorNativeActivity.Debug("Inline Ad clicked.");
            }

            @Override
            public void onResize(InlineAd inlineAd, int width, int height) {
              RazorNativeActivity.Debug("Inline Ad starting resize.");
            }

            @Override
            public void onResized(InlineAd inlineAd, int width, int height, boolean toOriginalSize) {
              RazorNativeActivity.Debug("Inline Ad resized.");
            }

            @Override
            public void onExpanded(InlineAd inlineAd) {
              RazorNativeActivity.Debug("Inline Ad expanded.");
            }

            @Override
            public void onCollapsed(InlineAd inlineAd) {
              RazorNativeActivity.Debug("Inline Ad collapsed.");
            }

            @Override
            public void onAdLeftApplication(InlineAd inlineAd) {
              RazorNativeActivity.Debug("Inline Ad left application.");
            }
          });

          // Requests a new ad every 60000 ms, which is 60 seconds.
          mmbanner.setRefreshInterval(60000);

          // Request an ad.
          InlineAd.InlineAdMetadata inlineAdMetadata = new InlineAd.InlineAdMetadata().
                  setAdSize(InlineAd.AdSize.SMART_BANNER);
          mmbanner.request(inlineAdMetadata);

        }
        else
        {
	      result = false;
	    }
	  }
    }
	else
	{
	  RazorNativeActivity.Debug("Ew! Uknown banner provider! %s",prov);
	  result = false;
	}
	return result;
  }

  public void CreateBannerLayer(Activity ctx, FrameLayout sv)
  {
	parent = sv;

    bannerlayer = new LinearLayout(ctx);
    // The colour int 255 is ARGB 0x000000FF, whose alpha byte is 0, so the background is fully
    // transparent.
    bannerlayer.setBackgroundColor(255);
    bannerlayer.setOrientation(LinearLayout.VERTICAL);

    AdSize smartsize = AdSize.SMART_BANNER;
    // Sized in pixels for this Activity's screen using the smart banner's width and height, so the
    // layer is set up before any provider is chosen.
    ViewGroup.LayoutParams bannerlayerparams = new ViewGroup.LayoutParams(smartsize.getWidthInPixels(ctx),
    		                                          smartsize.getHeightInPixels(ctx));

	parent.addView(bannerlayer,bannerlayerparams);
  }

  public void SetBannerVisibility(final Activity ctx, final boolean visible)
  {
	if (visible)
	{
	  RazorNativeActivity.Debug("Setting banner to VISIBLE.");
	}
	else
	{
	  RazorNativeActivity.Debug("Setting banner to HIDDEN.");
	}


    if (BannerProvider!=null)
    {
      // Views may only be changed on the UI thread, so the change is posted there. The visible
      // flag is captured as final for the Runnable.
      ctx.runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          // RemoveBanner's runnable may have run since the check above
          if (bannerlayer == null) return;
          // GONE also removes the layer from layout, so it takes no space while hidden.
          if (visible) bannerlayer.setVisibility(View.VISIBLE);
                  else bannerlayer.setVisibility(View.GONE);
        }
      });
	}
  }

  public void RemoveBanner(final Activity ctx)
  {
	RazorNativeActivity.Debug("Removing ad.");

	// Everything runs on the UI thread in one Runnable, so SetBannerVisibility's posted work sees
	// bannerlayer either attached or already null. parent must already be set by
	// CreateBannerLayer.
	ctx.runOnUiThread(new Runnable()
	{
	  @Override
      public void run()
      {

	    // Only the AdMob view is detached and dropped explicitly; a Millennial Media banner leaves
	    // with bannerlayer when it is removed from parent.
	    if ("AM".equals(BannerProvider))
	    {
	      if (adView!=null)
	      {
            adView.setVisibility(View.GONE);
            bannerlayer.removeView(adView);
            adView = null;
	      }
	    }

	    parent.removeView(bannerlayer);
	    // Clearing bannerlayer and BannerProvider makes later visibility changes no-ops, and a new
	    // banner needs CreateBannerLayer to be called again first.
	    bannerlayer = null;
		BannerProvider = null;
      }
	});
  }
}
