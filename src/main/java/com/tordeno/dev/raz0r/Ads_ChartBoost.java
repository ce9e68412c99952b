/*
 * Shows Chartboost interstitial ads at location "inter" and, through the inner video class,
 * rewarded videos at location "video". It reports when each ad starts and finishes to
 * RazorNativeActivity.advertController. The outer object is both the interstitial AdvertBase and
 * the SDK delegate, so every SDK callback lands here and either updates its own state or the state
 * of VideoAdverts. Each type keeps a caching flag: it is set when a cache request is made and
 * cleared by the cached, failed or done paths, and ShowAd refuses while that flag is set. The
 * constructor starts the SDK and registers the delegate, so it has to run before any other call.
 */
package com.tordeno.dev.raz0r;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

public class Ads_ChartBoost extends ChartboostDelegate implements AdvertController.AdvertBase
{	
	private static final String INTER_LOCATION = "inter";
	private static final String VIDEO_LOCATION = "video";
	
	/**
	 * True from the cacheInterstitial request until didCacheInterstitial,
	 * didFailToLoadInterstitial or AdvertDone clears it.
	 */
	private boolean CachingInterAdverts=false;
	private String CustomID = "1";
	/**
	 * Shares this delegate, so the rewarded-video callbacks below write to its private fields
	 * directly.
	 */
	public Ads_ChartBoost_VIDEO VideoAdverts = new Ads_ChartBoost_VIDEO();

	
	//////////////////////////////////////////////////////
	//chartboost entry point
	public Ads_ChartBoost(Activity parent, String AppID, String Signature)
	{		
		Debug("Chartboost ads added");
        Chartboost.startWithAppId(parent, AppID, Signature);
		Chartboost.setImpressionsUseActivities(true);
		Chartboost.setLoggingLevel(CBLogging.Level.NONE);
        // Registers this object so the did... callbacks below reach it.
        Chartboost.setDelegate(this);
        Chartboost.onCreate(parent);
	}
	
	//////////////////////////////////////////////////////
	//advertsbase funcs

	@Override
	public void onDestroy(Activity parent)
	{
        Chartboost.onDestroy(parent);
	}


	@Override
	public void onStart(Activity parent)
	{
        Chartboost.onStart(parent);
	}

	@Override
	public void onStop(Activity parent)
	{
        Chartboost.onStop(parent);
	}

	@Override
	public void onPause(Activity parent)
	{
        Chartboost.onPause(parent);
	}

	@Override
	public void onResume(Activity parent)
	{
		Debug("ChartBoost onresume");
		Chartboost.onResume(parent);
	}

	@Override
	public boolean onBackPressed()
	{
		Debug("ChartBoost_backpressed");
		// Passes on the SDK's answer on whether it handled the back press.
		return Chartboost.onBackPressed();
	}
	
	@Override
	public boolean CacheAd(Activity parent)
	{
		return CacheAd();
	}
	/**
	 * Makes a request only when none is outstanding and no interstitial is cached yet. It returns
	 * false only if the SDK throws, so a second call made while caching sends no request and still
	 * returns true.
	 */
	private boolean CacheAd()
	{
		boolean r = true;
		try
		{
			if ( !CachingInterAdverts && !Chartboost.hasInterstitial(INTER_LOCATION) )
			{
				Chartboost.cacheInterstitial(INTER_LOCATION);
				CachingInterAdverts = true;
			}
		}
		catch (Exception e)
		{
			r = false;
		}
		return r;
	}

	@Override
	public boolean CanDoAd(Activity parent)
	{
		boolean r = true;
		try
		{
			r = Chartboost.hasInterstitial(INTER_LOCATION);
		}
		catch (Exception e)
		{
			r = false;
			Debug("ChartBoost_isVideoAvailable() failed, " + e.getMessage() );
		}
		return r;
	}
	@Override
	public boolean ShowAd(Activity parent)
	{
		boolean r = true;
		try
		{
			// While a cache request is outstanding this returns false without showing anything.
			// InterstitialStarted(1) is reported right after the show call, before any delegate
			// callback arrives.
			if (!CachingInterAdverts)
			{
				Chartboost.showInterstitial(INTER_LOCATION);
				RazorNativeActivity.advertController.InterstitialStarted(1);
			}
			else
			{
				r = false;
			}
		}
		catch (Exception e)
		{
			r = false;
		}
		return r;
	}
    @Override
	public boolean SetCustomID(Activity parent, String ID)
	{
		CustomID = ID;
		return true;
	}
	
	
	//////////////////////////////////////////////////////
	//chartboost delegate for interstitial adverts

    @Override
    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error)
	{
		Debug("didFailToLoadInterstitial " + location + " " + error.toString());
		// Clearing the flag lets a later CacheAd retry. AdvertDone then reports the interstitial
		// as finished with 1 even though loading failed.
		CachingInterAdverts=false;
		AdvertDone(1);
    }
	@Override
    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error)
	{
		Debug("didFailToLoadRewardedVideo " + location + " " + error.toString());
		VideoAdverts.CachingVideoAdverts=false;
		VideoAdverts.didWatchAllTheVideo = false;
		// A video that ShowAd started ends here too, so the caller does not wait.
		VideoAdverts.AdvertDone(false);
    }

	@Override
	public void didDismissInterstitial(String location)
	{
		Debug("didDismissInterstitial");
		// AdvertDone clears CachingInterAdverts first, so the CacheAd check passes and the next
		// interstitial is requested unless one is already cached.
		AdvertDone(1);
		CacheAd();
	}
	@Override
	public void didCompleteRewardedVideo(String location, int reward)
	{
		VideoAdverts.didWatchAllTheVideo = true;
	}
	@Override
	public void didDismissRewardedVideo(String location)
	{
		Debug("didDismissRewardedVideo");
		// AdvertDone clears CachingVideoAdverts and reports 1 only when didCompleteRewardedVideo
		// fired; caching after it keeps the flag of the new request.
		VideoAdverts.AdvertDone(VideoAdverts.didWatchAllTheVideo);
		VideoAdverts.CacheAd(null);
	}

	@Override
	public void didCloseInterstitial(String location)
	{
		Debug("didCloseInterstitial");
		// Reports finished without caching a replacement; only didDismissInterstitial requests the
		// next one.
		AdvertDone(1);
	}
   @Override
    public void didCloseRewardedVideo(String location)
   {
		Debug("didCloseRewardedVideo");
	}

	@Override
	public void didClickInterstitial(String location)
	{
		Debug("didClickInterstitial");
		// A click also counts as finishing the interstitial, with result 1.
		AdvertDone(1);
	}
   @Override
	public void didClickRewardedVideo(String location)
   {
	   Debug("didClickInterstitial");
	}

	@Override
	public void didCacheInterstitial(String location)
	{
		// Clearing the flag is what lets ShowAd show the cached interstitial.
		CachingInterAdverts=false;
	} 
   @Override
   public void didCacheRewardedVideo(final String location)
   {	
		Debug("CHARTBOOST VIDEO : CACHED VIDEO AD");	
		VideoAdverts.CachingVideoAdverts = false;
    }

   @Override
   public boolean shouldDisplayRewardedVideo(String location)
   {	
	   Debug("ShouldDisplayRewardedVideo");
	   // Every rewarded video is allowed to display.
	   return true;
	}
	
	   //////////////////////////////////////////////////////
	   //rewarded video adverts

   public class Ads_ChartBoost_VIDEO implements AdvertController.AdvertBase
   {
		private String CustomID = "1";
		/**
		 * Reset by ShowAd, set by didCompleteRewardedVideo and read by didDismissRewardedVideo to
		 * choose the reported result.
		 */
		private boolean didWatchAllTheVideo=false;
		private boolean CachingVideoAdverts=false;
		
		@Override
		public void onDestroy(Activity parent) {}
	
	
		@Override
		public void onStart(Activity parent) {}
	
		@Override
		public void onStop(Activity parent) {}

		@Override
		public void onPause(Activity parent) {}

		@Override
		public void onResume(Activity parent) {}

		@Override
		public boolean onBackPressed()
		{
			return false;
		}

		@Override
		public boolean CacheAd(Activity parent)
		{
			boolean r = true;
			// No request is made while a video is cached or a request is outstanding. It returns
			// false only when the SDK throws inside the try.
			if (!Chartboost.hasRewardedVideo(VIDEO_LOCATION) && !CachingVideoAdverts)
			{
				try
				{
					if (!CachingVideoAdverts && !Chartboost.hasRewardedVideo(VIDEO_LOCATION))
					{
						Debug("Ads_ChartBoost caching RewardedVideo");
						Chartboost.cacheRewardedVideo(VIDEO_LOCATION);
						CachingVideoAdverts = true;
					}
				}
				catch (Exception e) { Debug("caching RewardedVideo failed! " + e); r = false; }
			}
			return r;
			}

		@Override
		public boolean CanDoAd(Activity parent)
		{
			boolean r = true;
			try
			{
				r = Chartboost.hasRewardedVideo(VIDEO_LOCATION);
			}
			catch (Exception e)
			{
				r = false;
				Debug("ChartBoost_isVideoAvailable() failed, " + e.getMessage() );
			}
			return r;
		}
		@Override
		public boolean ShowAd(Activity parent)
		{
			boolean r = true;
			Debug("Ads_ChartBoost_VIDEO.ShowAd");
			try
			{
				// Same rule as the interstitial: showing is refused while a cache request is
				// outstanding.
				if (CachingVideoAdverts){
					r = false;
					Debug("Ads_ChartBoost_VIDEO.ShowAd still caching");
				}
				else
				{
					// Reset before showing so that a completion from an earlier video is not
					// counted for this one.
					didWatchAllTheVideo = false;
					Chartboost.showRewardedVideo(VIDEO_LOCATION);
					RazorNativeActivity.advertController.VideoStarted(1);
					Debug("Ads_ChartBoost_VIDEO.ShowAd showing");
				}
			}
			catch (Exception e) { r = false; }
			return r;
		}
	
	    @Override
	    public boolean SetCustomID(Activity parent, String ID)
	    {
	    	CustomID = ID;
	    	
	    	Debug("Ads_ChartBoost_VIDEO.SetCustomId to " + ID);
			// Unlike the outer class, this passes the ID on to the SDK.
			Chartboost.setCustomId(ID);
	    	return true;
	    }
	
		/**
		 * Maps the outcome to 1 or 0; a fully watched video is reported as VideoFinished(1).
		 */
		public void AdvertDone(boolean result)
		{
			CachingVideoAdverts=false;
			RazorNativeActivity.advertController.VideoFinished(result?1:0);
		}
 	}
 
	
	////////////////////////////////////////////
	// utils
	private void AdvertDone(int result)
	{
		// Clears the flag so the next CacheAd is free to request again.
		CachingInterAdverts=false;
		RazorNativeActivity.advertController.InterstitialFinished(result);
	}
	/**
	 * The tag is a format string only when args are given; without them it is logged as it is.
	 */
	private void Debug(String tag, Object... args)
	{
		RazorNativeActivity.DebugID("raz0r", args.length == 0 ? tag : String.format(tag,args));
	}
}
