/*
 * Checks GamePrefs as the store behind the engine's saved data. Values written through one
 * launched activity are read back by the next, and a read falls back to its default when the key
 * is missing, has been removed, or holds another type.
 */
package com.tordeno.dev.raz0r;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tordeno.dev.dozer2.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GamePrefsTest
{
	private static MainActivity launch()
	{
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void savedDataIsKeptForTheNextActivity()
	{
		MainActivity first = launch();
		first.SaveData_WriteBool("CONSENT", true);
		first.m_GamePrefs.Write("name", "Ann");
		first.m_GamePrefs.Write("coins", 120);
		first.m_GamePrefs.Write("speed", 1.5f);

		// The second activity builds its own GamePrefs, so the values must come back from storage
		// rather than from the first object.
		GamePrefs prefs = launch().m_GamePrefs;
		assertTrue(prefs.ReadBool("CONSENT", false));
		assertEquals("Ann", prefs.ReadString("name", ""));
		assertEquals(120, prefs.ReadInt("coins", 0));
		assertEquals(1.5f, prefs.ReadFloat("speed", 0f), 0f);
	}

	@Test
	public void aMissingOrOtherTypedOrRemovedKeyGivesTheDefault()
	{
		GamePrefs prefs = launch().m_GamePrefs;
		prefs.Write("name", "Ann");
		prefs.Write("coins", 120);

		assertEquals("none", prefs.ReadString("missing", "none"));
		// A read of the wrong type gives the default instead of converting. The string under name
		// is no int, the int under coins is neither a string nor a float, and ReadBool on name
		// returns its default, true.
		assertEquals(7, prefs.ReadInt("name", 7));
		assertEquals("none", prefs.ReadString("coins", "none"));
		assertEquals(2.5f, prefs.ReadFloat("coins", 2.5f), 0f);
		assertTrue(prefs.ReadBool("name", true));

		prefs.Remove("coins");
		// After Remove, the key reads as missing and gives the default.
		assertEquals(-1, prefs.ReadInt("coins", -1));
	}
}
