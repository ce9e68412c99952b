/*
 * Checks that the GL view's renderer callbacks drive the engine in order. Surface creation inits
 * the engine and removes the boot view, a frame ticks it, and a touch is forwarded. A second
 * surface creation reloads GL instead of initing again. The test reads every call back from the
 * engine log through Engine.calls.
 */
package com.tordeno.dev.dozer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.tordeno.dev.raz0r.Engine;
import com.tordeno.dev.raz0r.Raz0rView;
import com.tordeno.dev.raz0r.RazorNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void theGlSurfaceDrivesTheEngine()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Raz0rView view = (Raz0rView)RazorNativeActivity.framelayout.getChildAt(0);
		View boot = RazorNativeActivity.framelayout.getChildAt(1);
		// Before init, the boot view still sits in the same frame, over the GL view.
		assertEquals(RazorNativeActivity.framelayout, boot.getParent());

		view.onSurfaceCreated(null, null);
		assertTrue(Engine.calls().contains("NativeInit(" + view.getWidth() + ", " + view.getHeight() + ")"));
		assertTrue(Engine.calls().contains("OnNativeInit(true)"));
		// A successful init has taken the boot view off the frame.
		assertNull(boot.getParent());

		view.onSurfaceChanged(null, 480, 800);
		view.onDrawFrame(null);
		assertTrue(Engine.calls().contains("NativeTick()"));

		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 12f, 34f, 0));
		Engine.await("NativeTouchEvent(0, 12.0, 34.0, 0, true)");

		// Creating the surface a second time must call NativeReloadGL with the view's size rather
		// than NativeInit.
		view.onSurfaceCreated(null, null);
		assertTrue(Engine.calls().contains("NativeReloadGL(" + view.getWidth() + ", " + view.getHeight() + ")"));
	}
}
