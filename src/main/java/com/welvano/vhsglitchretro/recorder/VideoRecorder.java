/*
 * Ties a camera preview to recording. The constructor builds a GlRenderThread bound to the preview
 * view and this object, and installs it as the view's renderer. The renderer later hands over the
 * camera texture through onSurfaceReady, which sizes the texture and starts a RecordingSession.
 * Other classes set and read the public fields. stop frees the encoder and tells the listener.
 */
package com.welvano.vhsglitchretro.recorder;

import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraManager;
import android.media.MediaRecorder;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.welvano.vhsglitchretro.filter.GlProgram;
import com.welvano.vhsglitchretro.gl.GlRenderThread;
import com.welvano.vhsglitchretro.widget.CameraPreviewView;

/** Joins the camera, the preview's renderer and the encoder (started by RecorderStartRunnable). */
public class VideoRecorder {
    /**
     * Null until other code sets it; stop releases it and sets it back to null.
     */
    public MediaRecorder encoder;
    public GlRenderThread renderer;
    public RecorderHandler cameraHandler;
    /**
     * Gates stop: a call before recording began, or a second call, does nothing.
     */
    public boolean recording;
    public boolean flashSupported;
    final RecorderListener listener;
    public final int fileWidth;
    public final int fileHeight;
    private final int bufferWidth;
    private final int bufferHeight;
    final CameraFacing facing;
    final boolean mute;
    final CameraManager cameraManager;

    public VideoRecorder(RecorderListener listener, CameraPreviewView glSurfaceView, int fileWidth, int fileHeight,
                         int cameraWidth, int cameraHeight, CameraFacing facing, boolean flipHorizontal,
                         boolean flipVertical, boolean mute, CameraManager cameraManager, boolean landscape,
                         int degrees, boolean recordNoFilter) {
        this.listener = listener;
        this.fileWidth = fileWidth;
        this.fileHeight = fileHeight;
        // In landscape the camera's sizes swap. For example, a 1280x720 camera gives a 720x1280
        // buffer, which onSurfaceReady applies to the texture.
        this.bufferWidth = landscape ? cameraHeight : cameraWidth;
        this.bufferHeight = landscape ? cameraWidth : cameraHeight;
        this.facing = facing;
        this.mute = mute;
        this.cameraManager = cameraManager;
        this.renderer = new GlRenderThread(glSurfaceView, this, flipHorizontal, flipVertical, degrees, recordNoFilter);
        glSurfaceView.setRenderer(renderer);
        // Frames are drawn only when the renderer is asked for one, not continuously.
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /** On the GL thread, once the camera texture exists. */
    public void onSurfaceReady(SurfaceTexture texture) {
        texture.setDefaultBufferSize(bufferWidth, bufferHeight);
        new RecordingSession(this, texture).start();
    }

    /** null changes nothing. */
    public void applySettings(GlProgram program) {
        if (program != null) {
            renderer.setFilter(program);
        }
    }

    public void stop() {
        if (!recording) {
            return;
        }
        // The renderer stops feeding the encoder's surface before the encoder itself is stopped.
        renderer.setEncoderSurface(null);
        if (encoder != null) {
            // MediaRecorder.stop throws a RuntimeException when no valid data was recorded; the
            // exception is only logged, so release still runs.
            try {
                encoder.stop();
            } catch (RuntimeException e) {
                Log.d("TAG", "RuntimeException: stop() is called immediately after start()");
            }
            encoder.release();
            encoder = null;
        }
        recording = false;
        listener.onRecordComplete();
    }
}
