/*
 * Holds the ad setup that mediators share. onCreate reads the app and ad unit ids from the app's
 * BuildConfig by reflection, hides the banner and builds a consent view; each of its two buttons
 * stores the choice, removes the view, sets personalised ads and calls ServeAds. The other ad
 * hooks here are empty, return false or return stored fields, so real ad behaviour comes from
 * overrides. Callers pass the eAD_* codes to IsSupported, IsReady, Cache and Show.
 * CreateBannerLayer adds a sized holder for banner views to the activity's shared frame layout.
 */
package com.tordeno.dev.raz0r;

import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

/**
  * Base class for advertising mediation; concrete mediators override the ad hooks.
  */
class AdMediationBase
{
    /**
     * Ad type codes for the query methods and GetStringForAdType; any value other than 0 to 2 is
     * unsupported and prints as "Unknown".
     */
    public  static final int eAD_INTER=0;
    public  static final int eAD_VIDEO=1;
    public  static final int eAD_BANNER=2;

    protected RazorNativeActivity                        m_Activity;
    protected String                  m_BannerAdUnitId;
    protected String                  m_InterstitialAdUnitId;
    protected String                  m_RewardAdUnitId;
    protected String                  m_AppID;

    protected View                      m_Consentview=null;
    /**
     * Starts true; the base SetUsePersonalisedAds does not change it.
     */
    protected boolean                   m_PersonalisedAds=true;



    public void onCreate(RazorNativeActivity activity)
    {
        m_Activity=activity;

        // Each id is null if BuildConfig or the field is not found, and a null id makes
        // IsSupported false for that type.
        m_AppID=(String)getBuildConfigValue("AD_APP_ID");
        m_BannerAdUnitId=(String)getBuildConfigValue("AD_BANNER_ID");
        m_InterstitialAdUnitId=(String)getBuildConfigValue("AD_INTER_ID");
        m_RewardAdUnitId=(String)getBuildConfigValue("AD_REWARD_ID");

        // With no ad unit id at all, no consent view is built and banner visibility is left alone.
        if ((m_BannerAdUnitId==null)&&(m_InterstitialAdUnitId==null)&&((m_RewardAdUnitId==null)))        {
            return;
        }

        SetBannerVisibility(false);

        LayoutInflater inflater = LayoutInflater.from(m_Activity);
        String framework_package=m_Activity.getPackageName();

        // Resources are looked up by name in the app package, so the app must ship a
        // consent_dialog layout with consent_yesbutton, consent_nobutton and privacylinkview ids.
        m_Consentview = inflater.inflate(m_Activity.getResources().getIdentifier("consent_dialog","layout", framework_package), null);

        final int resid_yesbutton=m_Activity.getResources().getIdentifier("consent_yesbutton","id", framework_package);
        final int resid_nobutton=m_Activity.getResources().getIdentifier("consent_nobutton","id", framework_package);
        int resid_privacylink=m_Activity.getResources().getIdentifier("privacylinkview","id", framework_package);

        Button yesbutton=m_Consentview.findViewById(resid_yesbutton);
        yesbutton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both buttons store CONSENT as true; only PERSONALISED_ADS differs between them.
                m_Activity.SaveData_WriteBool("CONSENT",true);
                m_Activity.SaveData_WriteBool("PERSONALISED_ADS",true);

                ((ViewGroup)m_Consentview.getParent()).removeView(m_Consentview);
                SetUsePersonalisedAds(true);

                // ServeAds runs only after the choice is saved and applied.
                ServeAds();
            }
        });
        TextView nobutton=m_Consentview.findViewById(resid_nobutton);
        nobutton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                m_Activity.SaveData_WriteBool("CONSENT",true);
                m_Activity.SaveData_WriteBool("PERSONALISED_ADS",false);

                ((ViewGroup)m_Consentview.getParent()).removeView(m_Consentview);

                SetUsePersonalisedAds(false);

                ServeAds();
            }
        });

        TextView privacylink=m_Consentview.findViewById(resid_privacylink);
        // LinkMovementMethod makes links in the privacy text clickable.
        privacylink.setMovementMethod(LinkMovementMethod.getInstance());
    }
    public void CreateBanner()
    {

    }
    public int GetBannerHeight()
    {
        // Starts at 0, and nothing in this class changes it.
        return(m_BannerHeight);
    }
    public void ComputeBannerDimensions()
    {

    }
    public boolean GetBannerVisibility()
    {
        return(m_Visibility);
    }
    public void RemoveBanner()
    {

    }
    public boolean GetEUStatus()
    {
        return(m_WithinEU);
    }
    public void ServeAds()
    {

    }

    public boolean GetUsePersonalisedAds()
    {
        return(m_PersonalisedAds);
    }
    protected void ShowConsentForm()
    {
        // Views may only be added on the UI thread, so the add is posted there; the consent
        // buttons later detach the view again.
        m_Activity.runOnUiThread(()->{
            RazorNativeActivity.framelayout.addView(m_Consentview);
        });
    }
    public void SetUsePersonalisedAds(boolean val)
    {
    }
    public void SetBannerVisibility(boolean val)
    {

    }

    // Interface for loading and serving ads
    //
    public boolean IsReady(int adtype)
    {
        return(false);
    }
    public boolean Show(int adtype)
    {
        return(false);
    }
    public boolean Cache(int adtype)
    {
        return(false);
    }
    /**
     * True when the matching unit id was read from BuildConfig.
     */
    public boolean IsSupported(int adtype)
    {
        if(adtype==eAD_BANNER)
            return(m_BannerAdUnitId!=null);
        if(adtype==eAD_INTER)
            return(m_InterstitialAdUnitId!=null);
        if(adtype==eAD_VIDEO)
            return(m_RewardAdUnitId!=null);
        return(false);
    }

    protected void CreateInterstitial()
	{

	}
    protected void CreateRewarded()
	{

    }

    protected int m_BannerWidth=0;
    protected int m_BannerHeight=0;

    protected boolean m_Visibility=true;
    protected boolean m_WithinEU=false;
    protected boolean m_ConsentBlock=true;
    private LinearLayout m_BannerLayer=null;
    private FrameLayout m_ParentFrameLayout=null;


    public int getBannerWidth()
    {
        return(m_BannerWidth);
    }

    public void CreateBannerLayer()
    {
        // An existing layer is detached and dropped first, so repeated calls leave one layer in
        // the frame layout.
        if(m_BannerLayer!=null)
        {
            m_BannerLayer.removeAllViews();
            m_ParentFrameLayout.removeView(m_BannerLayer);

            m_ParentFrameLayout=null;
            m_BannerLayer=null;
        }
        m_ParentFrameLayout=RazorNativeActivity.framelayout;
        m_BannerLayer=new LinearLayout(RazorNativeActivity.CurrentActivity);
        m_BannerLayer.setBackgroundColor(Color.parseColor("#00000000"));
        m_BannerLayer.setOrientation(LinearLayout.VERTICAL);
        m_BannerLayer.setGravity(Gravity.CENTER);

        // Sized from the current banner fields, which stay 0 unless they are set elsewhere.
        ViewGroup.LayoutParams lp=new ViewGroup.LayoutParams(m_BannerWidth,m_BannerHeight);
        m_ParentFrameLayout.addView(m_BannerLayer,lp);
    }

    public LinearLayout getBannerLayer()
    {
        return(m_BannerLayer);
    }
    public void onSurfaceChanged(int width,int height)
    {
    }

    /**
     * Reads a public static field of the package's BuildConfig; get(null) works because the field
     * is static. Any lookup failure prints its stack trace and returns null. For example,
     * "AD_APP_ID" yields that String, while a field that is not there yields null.
     */
    public Object getBuildConfigValue(String fieldname)
    {
        Object retval=null;

        try
        {
            Class<?> clazz = Class.forName(m_Activity.getPackageName() + ".BuildConfig");
            Field field = clazz.getField(fieldname);
            retval=field.get(null);
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        } catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }


        return(retval);
    }

    //-----------------------------------------------
    // Debugging Information
    //-----------------------------------------------
    public String GetStringForAdType(int adtype)
    {
        // Later checks replace "Unknown" only for the three known codes, so 7 returns "Unknown".
        String retval="Unknown";
        if(adtype==eAD_BANNER)
            retval="Banner";
        if(adtype==eAD_INTER)
            retval="Interstitial";
        if(adtype==eAD_VIDEO)
            retval="Rewarded";

        return(retval);
    }

    //-----------------------------------------------
    // Native methods
    //-----------------------------------------------
    public static final native void AdStarted(int adtype, int success);
    /**
     * Like AdStarted, this is static and native and takes an eAD_* type and an int success flag.
     */
    public static final native void AdEnded(int adtype, int success);
}
