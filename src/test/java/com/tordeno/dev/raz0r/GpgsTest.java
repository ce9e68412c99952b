/*
 * Tests GPGS on a device that lacks Play services. The signIn helper starts the sign-in screen,
 * answers it with an account parsed from JSON by GoogleSignInAccount.zab, optionally with a server
 * auth code, and drains the looper. Sign-in state reaches the engine as
 * Native_GPGS_SignInStateCallback(n). In these tests 1 always comes first, a successful sign-in
 * ends in 3, signOut reports 2 and ends in 0, and failures end in 4. The tests cover the local
 * player, achievements through GPGS's cache, leaderboards, player search, and every call made
 * while signed out.
 */
package com.tordeno.dev.raz0r;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerEntity;
import com.tordeno.dev.dozer2.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GpgsTest
{
	private MainActivity activity;
	private GPGS gpgs;

	@Before
	public void launch()
	{
		// Each test gets a fresh activity together with its own GPGS.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		gpgs = activity.m_GPGS;
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Plays the sign-in screen: it returns the account that the player chose. */
	private void signIn(String serverId, String serverAuthCode) throws Exception
	{
		gpgs.Init(activity, serverId);
		gpgs.signIn();
		// The sign-in screen must be started for a result with RC_SIGN_IN, which the activity's
		// onActivityResult routes back to GPGS.
		ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(GPGS.RC_SIGN_IN, screen.requestCode);

		// Without an auth code the field is left out of the JSON, rather than sent empty.
		String code = serverAuthCode == null ? "" : ",\"serverAuthCode\":\"" + serverAuthCode + "\"";
		// The expiry is one hour from now, in seconds, so the account is still valid when GPGS
		// reads it.
		GoogleSignInAccount account = GoogleSignInAccount.zab("{\"id\":\"p1\",\"displayName\":\"Ann\",\"expirationTime\":"
				+ (System.currentTimeMillis() / 1000 + 3600) + ",\"obfuscatedIdentifier\":\"p1\",\"grantedScopes\":[]" + code + "}");
		// Delivers RESULT_OK to the activity for RC_SIGN_IN, and the activity hands the result to
		// GPGS.
		shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
		idle();
	}

	private ShadowActivity.IntentForResult nextScreen()
	{
		idle();
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	@Test
	public void silentSignInFailsWithoutPlayServices()
	{
		gpgs.Init(activity, "none");
		gpgs.signInSilently();
		Engine.await("Native_GPGS_SignInStateCallback(4)");
		// State 1 is logged first, before the silent attempt ends in 4.
		assertEquals("Native_GPGS_SignInStateCallback(1)", Engine.calls().get(0));
	}

	@Test
	public void signingInReportsTheLocalPlayer() throws Exception
	{
		// With the server id none, the account's own display name and id are reported as the local
		// player.
		signIn("none", null);
		assertEquals(Arrays.asList("Native_GPGS_SignInStateCallback(1)", "Native_GPGS_LocalPlayerCallback(Ann, p1)", "Native_GPGS_SignInStateCallback(3)"), Engine.calls());

		// Signing out needs Play services, which this device lacks: the state ends unknown.
		gpgs.signOut();
		Engine.await("Native_GPGS_SignInStateCallback(0)");
		// Sign-out first reports state 2, right after the three sign-in entries.
		assertEquals("Native_GPGS_SignInStateCallback(2)", Engine.calls().get(3));
	}

	@Test
	public void throughFirebaseThePlayerIsThePlayGamesEntry() throws Exception
	{
		// With a server id and an auth code, the player reported is the Play Games entry behind
		// that code, so both the name and the id come from code42.
		signIn("server-client-id", "code42");
		assertEquals(Arrays.asList("Native_GPGS_SignInStateCallback(1)", "Native_GPGS_LocalPlayerCallback(Player code42, code42)", "Native_GPGS_SignInStateCallback(3)"), Engine.calls());
	}

	@Test
	public void aFailedFirebaseSignInGivesNoPlayer() throws Exception
	{
		signIn("server-client-id", null);
		// Without an auth code this path reports an empty player and ends in state 4.
		assertEquals(Arrays.asList("Native_GPGS_SignInStateCallback(1)", "Native_GPGS_LocalPlayerCallback(, )", "Native_GPGS_SignInStateCallback(4)"), Engine.calls());
	}

	@Test
	public void achievementsAreSetAndReadBackThroughTheCache() throws Exception
	{
		signIn("none", null);
		gpgs.SetAchievementValue("ach_coins", 40);
		// ReadAllAchievements fills the cache that the index getters read: one entry, id
		// ach_coins, value 40.
		gpgs.ReadAllAchievements();
		idle();
		assertTrue(Engine.calls().contains("Native_GPGS_GotAchievementsCallback(1)"));
		assertEquals(1, gpgs.GetNumAchievements());
		assertEquals("ach_coins", gpgs.GetAchievementIdFromIndex(0));
		assertEquals(40, gpgs.GetAchievementValueFromIndex(0));

		gpgs.SetAchievementValue("ach_coins", 55);
		// SetAchievementValue updates the cache at once, so 55 reads back without another fetch.
		assertEquals(55, gpgs.GetAchievementValue("ach_coins"));

		gpgs.ShowAchievements();
		assertEquals(GPGS.RC_SHOW_ACHIEVEMENTS, nextScreen().requestCode);
	}

	@Test
	public void aStandardAchievementIsUnlockedAndAnIncrementalOneStepped() throws Exception
	{
		signIn("none", null);
		// The service's own configuration: one standard and one incremental achievement.
		Games.getAchievementsClient(activity, gpgs.GetSignedInAccount()).unlock("ach_first");
		Games.getAchievementsClient(activity, gpgs.GetSignedInAccount()).setSteps("ach_coins", 3);
		// This first read loads the service's own achievements into the cache.
		gpgs.ReadAllAchievements();
		idle();

		gpgs.SetAchievementValue("ach_first", 5);
		gpgs.SetAchievementValue("ach_coins", 9);
		gpgs.ReadAllAchievements();
		idle();
		// The standard achievement reads 0 after being set to 5, while the incremental one holds
		// 9.
		assertEquals(0, gpgs.GetAchievementValue("ach_first"));
		assertEquals(9, gpgs.GetAchievementValue("ach_coins"));

		// An unknown id gives -1, index 2 past the two entries gives 0, and index -1 gives an
		// empty id.
		assertEquals(-1, gpgs.GetAchievementValue("ach_unknown"));
		assertEquals(0, gpgs.GetAchievementValueFromIndex(2));
		assertEquals("", gpgs.GetAchievementIdFromIndex(-1));
	}

	@Test
	public void aPostedScoreShowsOnItsLeaderboard() throws Exception
	{
		signIn("none", null);
		gpgs.PostToLeaderboard("lb_distance", 1234L);
		gpgs.ShowLeaderboard("lb_distance");
		ShadowActivity.IntentForResult screen = nextScreen();
		// Both leaderboard screens are started with request code 9800.
		assertEquals(9800, screen.requestCode);
		assertEquals("lb_distance", screen.intent.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));
		// The shown leaderboard's intent carries its id and the score posted to it, 1234.
		assertEquals(1234L, screen.intent.getLongExtra(LeaderboardsClient.EXTRA_SCORE, 0));

		gpgs.ShowAllLeaderboards();
		assertEquals(9800, nextScreen().requestCode);
	}

	@Test
	public void aPlayerSearchReportsTheFirstPlayerFound() throws Exception
	{
		signIn("none", null);
		Intent bob = new Intent().putParcelableArrayListExtra("player_search_results", new ArrayList<Player>(Arrays.asList(new PlayerEntity("p2", "Bob"))));
		Intent nobody = new Intent().putParcelableArrayListExtra("player_search_results", new ArrayList<Player>());
		// The search screen gives its intent without results when the player backs out.
		for (Intent found : Arrays.asList(bob, nobody, new Intent()))
		{
			gpgs.searchforPlayer();
			ShadowActivity.IntentForResult screen = nextScreen();
			assertEquals(GPGS.RC_PLAYER_SEARCH, screen.requestCode);
			// The result code is OK only when the search results extra is present, so the bare
			// intent counts as a cancelled search.
			shadowOf(activity).receiveResult(screen.intent, found.hasExtra("player_search_results") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, found);
		}
		// subList(3, 6) skips the three sign-in entries. The first player found is reported by
		// name and id, and no player gives empty strings.
		assertEquals(Arrays.asList("Native_GPGS_SearchCallback(Bob, p2)", "Native_GPGS_SearchCallback(, )", "Native_GPGS_SearchCallback(, )"), Engine.calls().subList(3, 6));

		gpgs.searchForPlayerById("p1");
		idle();
		// Searching by id sends nothing to the engine here, so the test checks only the GPGS log
		// line.
		assertTrue(ShadowLog.getLogsForTag("GPGS").stream().anyMatch(item -> item.msg.equals("search for:p1")));
	}

	@Test
	public void signedOutEveryCallEndsEarly()
	{
		// Init without signIn leaves the player signed out for every call below.
		gpgs.Init(activity, "none");
		gpgs.SetAchievementValue("ach_coins", 40);
		gpgs.ReadAllAchievements();
		gpgs.ShowAchievements();
		gpgs.ShowLeaderboard("lb_distance");
		gpgs.ShowAllLeaderboards();
		gpgs.PostToLeaderboard("lb_distance", 1234L);
		gpgs.searchforPlayer();
		gpgs.searchForPlayerById("p1");
		gpgs.FetchLocalPlayer();
		idle();

		assertEquals(0, gpgs.GetNumAchievements());
		// Signed out, an achievement value reads 0, whereas signed in an unknown id reads -1.
		assertEquals(0, gpgs.GetAchievementValue("ach_coins"));
		assertEquals(0, gpgs.GetAchievementValueFromIndex(0));
		assertEquals("", gpgs.GetAchievementIdFromIndex(0));
		// No screen was started for achievements, leaderboards or search.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		// The only engine call is an empty search result.
		assertEquals(Arrays.asList("Native_GPGS_SearchCallback(, )"), Engine.calls());
	}
}
