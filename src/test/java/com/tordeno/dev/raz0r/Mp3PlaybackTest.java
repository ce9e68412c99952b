/*
 * Robolectric tests of Mp3Playback, the music player loaded from assets. Before each test a media
 * info provider gives every source a duration of 1045 ms with no preparation delay, and a
 * MainActivity is built. The tests idle the main looper so the asynchronous prepare finishes, then
 * check the return value of each control and what is reported while playing, paused, stopped,
 * replayed too early or missing.
 */
package com.tordeno.dev.raz0r;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tordeno.dev.dozer2.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Mp3PlaybackTest
{
	@Before
	public void launch()
	{
		// The device's decoder: the test's music.mp3 is 40 frames of 1152 samples at 44.1 kHz.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1045, 0));
		Robolectric.buildActivity(MainActivity.class).setup();
	}

	@Test
	public void musicPlaysFromTheAssets()
	{
		Mp3Playback music = (Mp3Playback)Mp3Playback.Allocate("music.mp3");
		assertTrue(music.Play(true));
		assertTrue(music.GetIsPlaying());
		// Idling runs the queued prepare callback, after which the player is really playing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(music.GetIsPlaying());
		// The 1045 ms from the provider, read back in seconds.
		assertEquals(1.045f, music.GetPlaybackTime(), 0.0001f);
		assertTrue(music.SetVolume(0.5f, 0.5f));

		assertTrue(music.Pause());
		assertFalse(music.GetIsPlaying());
		assertTrue(music.Resume());
		assertTrue(music.GetIsPlaying());

		assertTrue(music.Stop());
		assertFalse(music.GetIsPlaying());
		// Once stopped, every control returns false and the playback time reads 0.
		assertFalse(music.Pause());
		assertFalse(music.Resume());
		assertFalse(music.SetVolume(1f, 1f));
		assertFalse(music.Stop());
		assertEquals(0f, music.GetPlaybackTime(), 0f);
	}

	@Test
	public void playingAgainBeforeTheMusicIsReadyLeavesNoPlayerRunning()
	{
		// The device's players answer a call that their state does not allow as real ones do:
		// prepareAsync throws, the others report an error.
		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			players.add(shadow);
		});

		Mp3Playback music = (Mp3Playback)Mp3Playback.Allocate("music.mp3");
		assertTrue(music.Play(false));
		// The second Play arrives before the first prepare has finished and is refused.
		assertFalse(music.Play(false));
		shadowOf(Looper.getMainLooper()).idle();
		// After the looper runs, the first player has been released, reaching END, and nothing is
		// left playing.
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		assertFalse(music.GetIsPlaying());
	}

	@Test
	public void aMissingAssetGivesNoPlayer()
	{
		assertNull(Mp3Playback.Allocate("missing.mp3"));
		// Both a missing asset and a null name give no player.
		assertNull(Mp3Playback.Allocate(null));
	}
}
