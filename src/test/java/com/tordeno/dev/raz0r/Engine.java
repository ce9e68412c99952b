package com.tordeno.dev.raz0r;

import static org.junit.Assert.fail;

import android.os.Looper;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Reads what reached the engine stand-in, from its log. */
public final class Engine
{
	/**
	 * Holds only static helpers.
	 */
	private Engine() {}

	public static List<String> calls()
	{
		List<String> calls = new ArrayList<>();
		// Each log line under this tag is one engine call.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("raz0r-engine"))
			calls.add(item.msg);
		return calls;
	}

	/** Waits for a call made from another thread, running the main looper meanwhile. */
	public static void await(String call)
	{
		// Gives up after 10 s.
		long end = System.currentTimeMillis() + 10000;
		while (!calls().contains(call))
		{
			if (System.currentTimeMillis() > end)
				fail("The engine was not called with " + call + "; it had " + calls());
			// Runs main-thread work posted by the calling thread.
			shadowOf(Looper.getMainLooper()).idle();
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
	}
}
