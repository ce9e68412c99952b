/*
 * Runs as a manual check rather than a set of assertions. It launches MainActivity, draws the
 * window's decor view into a bitmap and writes it to target as a PNG. It then drives the Raz0rView
 * renderer callbacks by hand, sends one touch and prints every engine call that was logged. Its
 * one check is that the touch reaches the engine within Engine.await's ten-second limit.
 */
package com.tordeno.dev.dozer2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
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

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the game under Robolectric: mvn test -Dtest=StartApp. Saves the boot screen as
 * target/boot-screen.png, then plays the GL surface's part and prints what reached the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's size, so the PNG holds the whole window as setup()
		// laid it out.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		File file = new File("target/boot-screen.png");
		try (FileOutputStream out = new FileOutputStream(file))
		{
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Boot screen saved as " + file.getAbsolutePath());

		// Child 0 of the frame is the GL view, because onCreate adds it before the boot view.
		Raz0rView view = (Raz0rView)RazorNativeActivity.framelayout.getChildAt(0);
		// No GL context exists here, so the renderer callbacks are called directly with null GL
		// and config arguments. The order is surface created, then changed, then frames.
		view.onSurfaceCreated(null, null);
		view.onSurfaceChanged(null, view.getWidth(), view.getHeight());
		for (int frame = 0; frame < 3; frame++)
			view.onDrawFrame(null);
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100f, 200f, 0));
		// The touch reaches the engine asynchronously, so await keeps idling the main looper until
		// the call appears in the log.
		Engine.await("NativeTouchEvent(0, 100.0, 200.0, 0, true)");

		System.out.println("The engine was called with:");
		for (String call : Engine.calls())
			System.out.println("  " + call);
	}
}
