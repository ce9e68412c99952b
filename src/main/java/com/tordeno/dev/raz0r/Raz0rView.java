/*
 * Hosts the native engine's rendering and implements the GL renderer callbacks, which run on the
 * GL thread, while onTouchEvent runs on the UI thread. The first surface creation starts the
 * native side through StartNative. Later creations only ask native code to reload GL resources at
 * the current size. Once initialised, each frame calls NativeTick, and touch events are copied and
 * queued onto the GL thread, so native input handling shares the render thread.
 */
package com.tordeno.dev.raz0r;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

// Our GLSurface, this is run by the framework on the GL thread
public class Raz0rView extends GLSurfaceView implements GLSurfaceView.Renderer {
    // Construction / creation
    public Raz0rView(Context context) {
        super(context);
        Init(context);
    }
    public Raz0rView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }
    private void Init(Context context) {
        AppContext = context;
        initialised = false;
    }

    Context AppContext;
    /**
     * volatile because StartNative writes it on the GL thread while onTouchEvent reads it on the
     * UI thread.
     */
    volatile boolean initialised = false;

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        RazorNativeActivity.Debug("onSurfaceCreated " + getWidth() + " " + getHeight() + " Aspect " + (float)getWidth() / getHeight());

        // A repeated onSurfaceCreated means the GL context was recreated and its objects are gone,
        // so native code rebuilds them instead of starting over.
        if(initialised)
        {
            RazorNativeActivity.Debug("Rebuilding GL surfaces as app is initialised.");
            
            RazorNativeActivity.NativeReloadGL(getWidth(), getHeight());
        }
        else
        {
            // Hasn't been initialised yet
            RazorNativeActivity.Debug("NOT rebuilding GL surfaces as app is not initialised yet.");
            StartNative();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        RazorNativeActivity.Debug("onSurfaceChanged to " + width + " " + height + " (init=" + (initialised?1:0) + ")");
        if(initialised)
            RazorNativeActivity.CurrentRaz0rActivity.onSurfaceChanged(width, height);
    }

    public void onSurfaceDestroyed(GL10 gl, EGLConfig config) {
        RazorNativeActivity.Debug("Surface destroyed");
    }

    public void StartNative() {
        // A false result leaves initialised false, so the next onSurfaceCreated tries again, and
        // frames and touches are ignored meanwhile.
        initialised = RazorNativeActivity.NativeInit(getWidth(), getHeight(), AppContext);
        RazorNativeActivity.OnNativeInit(initialised);
        if(initialised) {
            // Clear to black before the boot image is removed
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

            // Views may only be changed on the UI thread, so removal of the boot image is posted
            // there.
            RazorNativeActivity.CurrentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    RazorNativeActivity.RemoveBootImage();
                }
            });
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if(initialised) {
            // A true result moves the whole task to the background; any exception from that call
            // is ignored.
            if(RazorNativeActivity.NativeTick(AppContext)) {
                // Native side asked to go to the background
                try {
                    RazorNativeActivity.CurrentActivity.moveTaskToBack(true);
                } catch (Exception e) {
                    ;
                }
            }
        }
    }

    //** TOUCH
    public class TouchRunnable implements Runnable {
        private MotionEvent mMotionEvent;
        TouchRunnable(MotionEvent e) {
            // The event is copied because the framework may recycle the original after
            // onTouchEvent returns, while this runs later on the GL thread.
            mMotionEvent = MotionEvent.obtain(e);
        }
        public void run() {
            int NumPointers = mMotionEvent.getPointerCount();
            for(int t=0; t<NumPointers; t++) {
                int PointerID = mMotionEvent.getPointerId(t);
                int GetPosID = mMotionEvent.findPointerIndex(PointerID);
                float tx = mMotionEvent.getX(GetPosID);
                float ty = mMotionEvent.getY(GetPosID);
                int TouchAction = mMotionEvent.getActionMasked();
                // Each pointer is sent with the same masked action; the last argument is true only
                // for the final pointer, marking the end of this event's batch.
                RazorNativeActivity.NativeTouchEvent(PointerID, tx, ty, TouchAction, t == (NumPointers - 1));
            }
        };
    };
    /**
     * Dispatch touch events to the application in the correct thread.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(initialised) {
            // Returning true claims the gesture, so the following move and up events arrive here
            // too.
            queueEvent(new TouchRunnable(event));
            return true;
        }
        return super.onTouchEvent(event);
    }
}
