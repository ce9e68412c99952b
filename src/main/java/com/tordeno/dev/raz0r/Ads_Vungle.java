/*
 * Plays incentivized Vungle video ads and reports when they start and finish through
 * RazorNativeActivity's static Adverts_ methods. The constructor gets the VunglePub instance,
 * initialises it with the app ID and registers the listener. onVideoView records in didcomplete
 * whether the view was completed, and onAdEnd reads it to report 1 or 0, so the result depends on
 * onVideoView running before onAdEnd. Caching is left to the SDK: CacheAd does nothing, and
 * availability comes from isAdPlayable.
 */
package com.tordeno.dev.raz0r;

import android.app.Activity;

import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

public class Ads_Vungle implements AdvertController.AdvertBase
{
	/**
	 * Keeps its last value between ads until the next onVideoView overwrites it.
	 */
	private boolean didcomplete = false;
	/**
	 * Read only in ShowAd's failure message.
	 */
	private String CustomID = "1";
	private VunglePub vunglePub = null;
	
	////////////////////////////////////////////////
	//vungle event listeners
	private final EventListener vungleDefaultListener = new EventListener()
	{
		@Override
	    public void onAdEnd(boolean wasSuccessfulView)
		{
	    	// Reports 1 only when the preceding onVideoView saw a completed view; a skipped video
	    	// reports 0.
	    	if (didcomplete) 
	        {
	    		RazorNativeActivity.Debug("onAdEnd completed video");
	    		RazorNativeActivity.Adverts_VideoFinished(1);
	    	}
	        else
	        {
	        	RazorNativeActivity.Debug("onAdEnd failed to complete video");
	    		RazorNativeActivity.Adverts_VideoFinished(0);
	        }
	        // The user has or has not watched the entire ad
	    }
	 
	    @Override
	    public void onAdStart()
	    {
	    	RazorNativeActivity.Debug("onAdStart");
	    	// The start is reported when the SDK begins playback, not when ShowAd returns.
	    	RazorNativeActivity.Adverts_VideoStarted(1);
	        // Your ad just got started
	    }
	 
	    @Override
	    public void onAdUnavailable(String reason)
	    {
	    	//Ad that once was available has now become unavailable
	        // Attempted to start ad, but no ad was available 
	    }
	    @Override
	    public void onAdPlayableChanged(boolean isAdPlayable)
	    {
	    	//Ad availability changed - e.g. true to false or false to true.
	    	if (isAdPlayable)
	    		RazorNativeActivity.Debug("onAdPlayableChanged is true");
	    	else
	    		RazorNativeActivity.Debug("onAdPlayableChanged is false");
	    }
	    
	    @Override
	    //Every time the Video Ad view is closed
	    public void onVideoView(boolean isCompletedView, int watchedMillis, int videoMillis)
	    {
	        // User has finished or is skipping ad
	    	if (isCompletedView)
	    	{
	    		// A completed view here is what later makes onAdEnd report 1.
	    		didcomplete = true;
	    	}
	    	else
	    	{
	    		didcomplete = false;
	    	}
	    }
	};
	
	public Ads_Vungle(Activity parent, String AppID)
	{
		vunglePub = VunglePub.getInstance();
		// Initialisation and listener registration happen only when getInstance returns an
		// instance.
		if (vunglePub != null)
		{		       
		    vunglePub.init(parent, AppID);
		    vunglePub.setEventListeners(vungleDefaultListener);
		    RazorNativeActivity.Debug("Vungle initialised");
		}
		else
		{
			RazorNativeActivity.Debug("Vungle failed to initialised");
		}
	}
	@Override
	public void onStart(Activity parent)
	{

	}

	@Override
	public void onStop(Activity parent)
	{

	}

	@Override
	public void onDestroy(Activity parent)
	{

	}

	@Override
	public void onPause(Activity parent)
	{
        // Pause and resume are the only activity lifecycle events passed on to the SDK.
        vunglePub.onPause();
	}

	@Override
	public void onResume(Activity parent)
	{
        vunglePub.onResume();
		RazorNativeActivity.Debug("Vungle resumed");
	}

	@Override
	public boolean onBackPressed()
	{
		return false;
	}
	@Override
	public boolean CacheAd(Activity parent)
	{
		// Nothing is requested here and the result is always true.
		return true;
	}

	@Override
	public boolean CanDoAd(Activity parent)
	{
		// Starts false so that an exception reports no ad as playable.
		boolean r = false;
		try
		{
			r = vunglePub.isAdPlayable();
		}
		catch (Exception e)
		{
			RazorNativeActivity.Debug("VunglePub_isVideoAvailable() failed, " + e.getMessage() );
		}
		return r;
	}
	@Override
	public boolean ShowAd(Activity parent)
	{
		boolean r = true;
		try
		{
        	AdConfig overrideConfig = new AdConfig();
        	// Incentivized play shows a cancel dialog with the texts below when the user tries to
        	// close early.
        	overrideConfig.setIncentivized(true);
        	overrideConfig.setIncentivizedCancelDialogTitle("Careful!");
        	overrideConfig.setIncentivizedCancelDialogBodyText("If the video isn't completed you won't get your reward! Are you sure you want to close early?");
        	  overrideConfig.setIncentivizedCancelDialogCloseButtonText("Close");
        	overrideConfig.setIncentivizedCancelDialogKeepWatchingButtonText("Keep Watching");
        	// Success here only means playAd did not throw; the real outcome arrives later through
        	// the listener.
        	vunglePub.playAd(overrideConfig);
		}
		catch (Exception e)
		{
			RazorNativeActivity.Debug("VunglePub_Display(" + CustomID + ") failed, " + e.getMessage() );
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
}
