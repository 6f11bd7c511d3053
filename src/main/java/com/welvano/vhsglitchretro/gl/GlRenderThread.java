/*
 * Renders each camera frame in two passes: the SurfaceTexture's frame is drawn, rotated by the
 * camera angle, into an offscreen FrameBuffer, and that texture is then drawn through the current
 * filter to the screen. While an encoder surface is set, the same texture is drawn again into an
 * EGL window surface on the encoder's input, through the plain program if recordNoFilter is set,
 * and stamped with the camera frame's timestamp. Filter changes and the encoder surface arrive
 * from other threads through volatile fields. They take effect at the next onDrawFrame on the GL
 * thread, which also makes and destroys the encoder's EGL surface.
 */
package com.welvano.vhsglitchretro.gl;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.view.Surface;

import com.welvano.vhsglitchretro.filter.GlProgram;
import com.welvano.vhsglitchretro.recorder.VideoRecorder;

import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of the preview: each camera frame goes through the external-texture shader into a
 * framebuffer, then through the filter to the screen and, while recording, to the encoder.
 */
public class GlRenderThread implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
    public final GLSurfaceView surfaceView;
    private final VideoRecorder recorder;
    private final boolean recordNoFilter;
    private final float[] cameraMatrix = new float[16];
    private final float[] screenMatrix = new float[16];
    /**
     * Texture matrix for the offscreen texture, which is already upright after the first pass.
     */
    private final float[] identity = new float[16];
    private final float[] textureMatrix = new float[16];
    private final GlProgram plain = new GlProgram();
    public GlProgram filter = plain;
    /**
     * Written from other threads and picked up on the GL thread; null means no change is pending.
     */
    private volatile GlProgram nextFilter;
    private volatile Surface encoderInput;
    private EGLSurface encoderSurface;
    private SurfaceTextureHolder cameraTexture;
    private ShaderSurfaceTexture cameraShader;
    private FrameBuffer frameBuffer;
    private int width;
    private int height;

    public GlRenderThread(GLSurfaceView surfaceView, VideoRecorder recorder, boolean flipHorizontal,
                          boolean flipVertical, int degrees, boolean recordNoFilter) {
        this.surfaceView = surfaceView;
        this.recorder = recorder;
        this.recordNoFilter = recordNoFilter;
        Matrix.setRotateM(cameraMatrix, 0, degrees, 0f, 0f, 1f);
        Matrix.setIdentityM(identity, 0);
        Matrix.setIdentityM(screenMatrix, 0);
        // A -1 scale mirrors both the screen pass and the recording pass on that axis.
        Matrix.scaleM(screenMatrix, 0, flipHorizontal ? -1f : 1f, flipVertical ? -1f : 1f, 1f);
    }

    public void setFilter(GlProgram program) {
        nextFilter = program;
    }

    /** The encoder's input surface while recording, else null. */
    public void setEncoderSurface(Surface surface) {
        encoderInput = surface;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, javax.microedition.khronos.egl.EGLConfig config) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        TextureUtil.setupSampler(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        cameraTexture = new SurfaceTextureHolder(textures[0]);
        cameraTexture.listener = this;
        cameraShader = new ShaderSurfaceTexture();
        frameBuffer = new FrameBuffer();
        frameBuffer.setup();
        plain.setup();
        // The recorder gets the camera's SurfaceTexture only once its texture exists on this GL
        // thread.
        recorder.onSurfaceReady(cameraTexture.surfaceTexture);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
        frameBuffer.resize(width, height);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        // Called from whatever thread delivers SurfaceTexture frames; requestRender may be called
        // from any thread.
        surfaceView.requestRender();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GlProgram next = nextFilter;
        if (next != null) {
            // The new program is compiled here because GL calls need this thread's context.
            next.setup();
            filter = next;
            nextFilter = null;
        }
        // Latches the newest camera frame into the external texture; this must run on the thread
        // that owns the context.
        cameraTexture.surfaceTexture.updateTexImage();
        cameraTexture.getTransformMatrix(textureMatrix);
        frameBuffer.bind();
        cameraShader.draw(cameraTexture.texName, cameraMatrix, textureMatrix);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, width, height);
        filter.draw(frameBuffer.texture, screenMatrix, identity);

        Surface input = encoderInput;
        if (input == null) {
            // Recording has stopped, so any encoder EGL surface left from the last recording is
            // destroyed.
            releaseEncoderSurface();
            return;
        }
        EGLDisplay display = EGL14.eglGetCurrentDisplay();
        EGLContext context = EGL14.eglGetCurrentContext();
        // The current display, context and screen surface are saved so the screen can be made
        // current again after the encoder pass.
        EGLSurface screen = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        if (encoderSurface == null) {
            // Made once per recording, with the same config as the preview context so that context
            // can be current on it.
            encoderSurface = EGL14.eglCreateWindowSurface(display, configOf(display, context), input,
                    new int[]{EGL14.EGL_NONE}, 0);
        }
        EGL14.eglMakeCurrent(display, encoderSurface, encoderSurface, context);
        // The encoder pass uses the file's size from the recorder, not the view's size.
        GLES20.glViewport(0, 0, recorder.fileWidth, recorder.fileHeight);
        (recordNoFilter ? plain : filter).draw(frameBuffer.texture, screenMatrix, identity);
        // The camera frame's SurfaceTexture timestamp, in nanoseconds, becomes the encoded frame's
        // time.
        EGLExt.eglPresentationTimeANDROID(display, encoderSurface, cameraTexture.surfaceTexture.getTimestamp());
        EGL14.eglSwapBuffers(display, encoderSurface);
        // Restores the screen surface so the GLSurfaceView's own swap after this method shows the
        // screen pass.
        EGL14.eglMakeCurrent(display, screen, screen, context);
    }

    // The config the preview's context was made with, for the encoder's window surface.
    private static EGLConfig configOf(EGLDisplay display, EGLContext context) {
        int[] id = new int[1];
        // Looks up the config id the context was made with, then asks eglChooseConfig for exactly
        // that id.
        EGL14.eglQueryContext(display, context, EGL14.EGL_CONFIG_ID, id, 0);
        EGLConfig[] configs = new EGLConfig[1];
        EGL14.eglChooseConfig(display, new int[]{EGL14.EGL_CONFIG_ID, id[0], EGL14.EGL_NONE}, 0,
                configs, 0, 1, new int[1], 0);
        return configs[0];
    }

    private void releaseEncoderSurface() {
        if (encoderSurface != null) {
            EGL14.eglDestroySurface(EGL14.eglGetCurrentDisplay(), encoderSurface);
            encoderSurface = null;
        }
    }

    /** Frees the GL objects and the SurfaceTexture; runs on the GL thread. */
    public void release() {
        releaseEncoderSurface();
        if (cameraTexture != null) {
            cameraTexture.surfaceTexture.release();
            GLES20.glDeleteTextures(1, new int[]{cameraTexture.texName}, 0);
            cameraShader.release();
            frameBuffer.release();
        }
        plain.release();
        filter.release();
    }
}
