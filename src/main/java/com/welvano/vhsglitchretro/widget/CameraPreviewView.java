/*
 * A GLSurfaceView that asks for an OpenGL ES 2 context and passes each finger lift, with the
 * view's current width and height, to an optional TouchListener.
 */
package com.welvano.vhsglitchretro.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

/** The GLES 2 surface of the camera preview; a tap is reported with the view's size. */
public class CameraPreviewView extends GLSurfaceView {
    public interface TouchListener {
        void onTouch(MotionEvent event, int width, int height);
    }

    private TouchListener touchListener;

    public CameraPreviewView(Context context) {
        super(context);
        // This must run before a renderer is set, because GLSurfaceView rejects it after
        // setRenderer.
        setEGLContextClientVersion(2);
    }

    public void setTouchListener(TouchListener listener) {
        this.touchListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && touchListener != null) {
            touchListener.onTouch(event, getWidth(), getHeight());
        }
        // Returning true for every event, ACTION_DOWN included, keeps the gesture's later events
        // coming, so ACTION_UP arrives.
        return true;
    }
}
