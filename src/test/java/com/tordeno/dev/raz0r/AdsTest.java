/*
 * Exercises AdMediator from a launched MainActivity, with the looper drained so that consent and
 * the ad loads finish. The tests cover banner placement and visibility, showing interstitial and
 * rewarded ads and having them ready again, refusing all ad work before consent and for unknown
 * types, and how NeedsEUWarning picks a country. The engine log holds AdStarted(type, result) and
 * AdEnded(type, result). In these tests eAD_INTER logs as 0 and eAD_VIDEO as 1, and a result of 1
 * means success while 0 means failure.
 */
package com.tordeno.dev.raz0r;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.tordeno.dev.dozer2.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Launches the game and lets consent and the ad loads finish. */
	private static AdMediator servedAds()
	{
		// setup() alone leaves the consent flow and the ad loads queued on the main looper, and
		// idle() runs them.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return activity.m_AdMediator;
	}

	@Test
	public void consentThenBannerInterstitialAndRewarded()
	{
		AdMediator ads = servedAds();

		AdView banner = (AdView)ads.getBannerLayer().getChildAt(0);
		assertEquals(RazorNativeActivity.framelayout, ads.getBannerLayer().getParent());
		// The banner is loaded and placed in a layer on the shared frame, but it starts hidden.
		assertEquals(View.GONE, banner.getVisibility());
		assertFalse(ads.GetBannerVisibility());
		assertTrue(ads.IsReady(AdMediationBase.eAD_INTER));
		assertTrue(ads.IsReady(AdMediationBase.eAD_VIDEO));

		assertTrue(ads.Show(AdMediationBase.eAD_INTER));
		idle();
		// One show is expected to log AdStarted twice and then AdEnded. Because this is the whole
		// log, no other ad call came before it.
		assertEquals(Arrays.asList("AdStarted(0, 1)", "AdStarted(0, 1)", "AdEnded(0, 1)"), Engine.calls());
		// Once the interstitial has ended it is cached again, so it reports ready.
		assertTrue(ads.IsReady(AdMediationBase.eAD_INTER));

		assertTrue(ads.Show(AdMediationBase.eAD_VIDEO));
		idle();
		// subList(3, 6) skips the three interstitial entries logged above.
		assertEquals(Arrays.asList("AdStarted(1, 1)", "AdStarted(1, 1)", "AdEnded(1, 1)"), Engine.calls().subList(3, 6));
		assertTrue(ads.IsReady(AdMediationBase.eAD_VIDEO));
	}

	/** Calls from the engine's own thread, as the game does: the UI's part waits for the looper. */
	private static void fromEngine(Runnable calls) throws InterruptedException
	{
		// Starting and joining the thread at once makes the engine-side calls finish before the
		// test continues, while their UI parts stay queued until idle() runs them.
		Thread engine = new Thread(calls);
		engine.start();
		engine.join();
	}

	@Test
	public void anAdAskedForTwiceEndsEachTimeAndNothingIsShownOnceTheAdIsGone() throws Exception
	{
		AdMediator ads = servedAds();

		// Both asks come before the screen has taken the ad: the second show of it fails.
		fromEngine(() -> {
			ads.Show(AdMediationBase.eAD_INTER);
			ads.Show(AdMediationBase.eAD_INTER);
			ads.Show(AdMediationBase.eAD_VIDEO);
			ads.Show(AdMediationBase.eAD_VIDEO);
		});
		idle();
		// containsAll does not check order. For each type, one show is expected to end with 1 and
		// the other with 0.
		assertTrue(Engine.calls().containsAll(Arrays.asList("AdEnded(0, 1)", "AdEnded(0, 0)", "AdEnded(1, 1)", "AdEnded(1, 0)")));
		assertTrue(ads.IsReady(AdMediationBase.eAD_INTER));
		assertTrue(ads.IsReady(AdMediationBase.eAD_VIDEO));

		// The second ask comes once the screen has taken the ad: nothing is left to show.
		ads.Show(AdMediationBase.eAD_VIDEO);
		// The main-thread show just above is expected to take the ad, so this engine-thread show
		// finds none left. The ad is ready again after idle.
		fromEngine(() -> ads.Show(AdMediationBase.eAD_VIDEO));
		idle();
		assertTrue(ads.IsReady(AdMediationBase.eAD_VIDEO));
	}

	@Test
	public void beforeConsentNothingCachesOrShows()
	{
		// Only create() runs and the looper is never idled, so consent has not been reached.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
		AdMediator ads = activity.m_AdMediator;

		assertFalse(ads.Cache(AdMediationBase.eAD_INTER));
		assertFalse(ads.IsReady(AdMediationBase.eAD_INTER));
		assertFalse(ads.Show(AdMediationBase.eAD_VIDEO));
		// The failed Show still logs AdStarted with result 0, while Cache and IsReady log nothing.
		assertEquals(Arrays.asList("AdStarted(1, 0)"), Engine.calls());
	}

	@Test
	public void anUnknownTypeIsNeitherSupportedNorShown()
	{
		AdMediator ads = servedAds();

		assertTrue(ads.IsSupported(AdMediationBase.eAD_BANNER));
		// Type 7 matches no ad type, so every call refuses it and only Show logs a result, which
		// is 0.
		assertFalse(ads.IsSupported(7));
		assertFalse(ads.Cache(7));
		assertFalse(ads.IsReady(7));
		assertFalse(ads.Show(7));
		assertEquals(Arrays.asList("AdStarted(7, 0)"), Engine.calls());
	}

	@Test
	public void bannerVisibilityHoldsOnlyWhileTheBannerExists()
	{
		AdMediator ads = servedAds();
		AdView banner = (AdView)ads.getBannerLayer().getChildAt(0);
		// A loaded banner reports a positive height.
		assertTrue(ads.GetBannerHeight() > 0);

		ads.SetBannerVisibility(true);
		assertTrue(ads.GetBannerVisibility());
		assertEquals(View.VISIBLE, banner.getVisibility());

		// Once the banner is removed, its layer is empty, the old AdView is hidden and the height
		// drops to 0.
		ads.RemoveBanner();
		assertEquals(0, ads.getBannerLayer().getChildCount());
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals(0, ads.GetBannerHeight());

		// With no banner left, setting the visibility to false does not change it, and it still
		// reads true.
		ads.SetBannerVisibility(false);
		assertTrue(ads.GetBannerVisibility());
	}

	@Test
	public void theEuIsTheSimsCountryElseTheNetworksElseTheLocales()
	{
		Context context = Robolectric.buildActivity(MainActivity.class).create().get();
		TelephonyManager telephony = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		Locale locale = Locale.getDefault();
		try
		{
			// The SIM country takes precedence: de makes the result true even though the network
			// reports us.
			shadowOf(telephony).setSimCountryIso("de");
			shadowOf(telephony).setNetworkCountryIso("us");
			assertTrue(RazorNativeActivity.NeedsEUWarning(context));

			// An empty SIM country falls back to the network's us, which is not on the list.
			shadowOf(telephony).setSimCountryIso("");
			assertFalse(RazorNativeActivity.NeedsEUWarning(context));

			shadowOf(telephony).setNetworkCountryIso("");
			// With both empty, the default locale decides. UK gives GB, lowercased to gb, which is
			// listed, while JAPAN gives jp, which is not.
			Locale.setDefault(Locale.UK);
			assertTrue(RazorNativeActivity.NeedsEUWarning(context));
			Locale.setDefault(Locale.JAPAN);
			assertFalse(RazorNativeActivity.NeedsEUWarning(context));
		}
		finally
		{
			// Restores the JVM-wide default locale for later tests.
			Locale.setDefault(locale);
		}
	}
}
