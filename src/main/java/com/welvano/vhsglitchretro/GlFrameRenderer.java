/*
 * Takes camera frames from a SurfaceTexture backed by an external OES texture and draws each one
 * to the current EGL surface in two passes. A producer writes into surface; onFrameAvailable sets
 * a flag under frameLock, and the render thread calls awaitFrame to wait for that flag, latch the
 * image and read its texture matrix, then calls draw. The first pass copies the frame into
 * frameBuffer; the second runs program over that copy with scale, mirroring and rotation, stamps
 * the presentation time and swaps. Each frame must be taken by awaitFrame before the next one
 * arrives, or onFrameAvailable throws.
 */
package com.welvano.vhsglitchretro;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Size;
import android.view.Surface;

import com.welvano.vhsglitchretro.filter.GlProgram;
import com.welvano.vhsglitchretro.gl.FrameBuffer;
import com.welvano.vhsglitchretro.gl.ShaderSurfaceTexture;
import com.welvano.vhsglitchretro.gl.SurfaceTextureHolder;
import com.welvano.vhsglitchretro.gl.TextureUtil;

final class GlFrameRenderer implements SurfaceTexture.OnFrameAvailableListener {
    /**
     * display and eglSurface start out empty and must be set before draw, which stamps the time
     * and swaps buffers on them.
     */
    EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    /**
     * Null until the first draw, which then sizes frameBuffer once; a later change to outputSize
     * does not resize it.
     */
    ViewportSize viewportSize;
    Object frameLock = new Object();
    /**
     * Guarded by frameLock: true from onFrameAvailable until awaitFrame takes the frame.
     */
    boolean frameAvailable;
    /**
     * previewSize is the camera frame size used for the aspect math, and outputSize is the size of
     * the target surface.
     */
    Size previewSize;
    Size outputSize;
    GlProgram program;
    GlProgram overlayProgram;
    SurfaceTextureHolder surfaceHolder;
    ShaderSurfaceTexture shaderTexture;
    float[] transform = new float[16];
    float[] projection = new float[16];
    float[] modelView = new float[16];
    float[] viewMatrix = new float[16];
    /**
     * Refreshed from the SurfaceTexture on every awaitFrame and used in the first draw pass.
     */
    float[] textureMatrix = new float[16];
    Rotation rotation = Rotation.NORMAL;
    ScaleMode scaleMode;
    /**
     * In draw, mirroring negates the scale on the matching axis.
     */
    boolean mirrorX;
    boolean mirrorY;

    Surface surface;
    int textureId;

    FrameBuffer frameBuffer;
    ShaderSurfaceTexture shaderOutput;

    /**
     * Must run on a thread with a current GL context, since it creates programs, a texture and a
     * framebuffer. The texture is bound as GL_TEXTURE_EXTERNAL_OES, which a SurfaceTexture needs,
     * and surface wraps that SurfaceTexture for the frame producer.
     */
    GlFrameRenderer(GlProgram program) {
        this.scaleMode = ScaleMode.PRESERVE_ASPECT_FIT;
        this.mirrorX = false;
        this.mirrorY = false;
        this.program = program;
        this.program.setup();
        this.shaderTexture = new ShaderSurfaceTexture();
        this.overlayProgram = new GlProgram();
        this.overlayProgram.setup();
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        this.textureId = textures[0];
        this.surfaceHolder = new SurfaceTextureHolder(this.textureId);
        this.surfaceHolder.listener = this;
        this.surface = new Surface(this.surfaceHolder.surfaceTexture);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, this.textureId);
        TextureUtil.setupSampler(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        this.frameBuffer = new FrameBuffer();
        this.frameBuffer.setup();
        this.shaderOutput = new ShaderSurfaceTexture();
        Matrix.setLookAtM(this.viewMatrix, 0, 0.0F, 0.0F, 5.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F);
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, textures, 0);
    }

    // Blocks until the surface texture signals a new frame, then latches it
    final void awaitFrame() {
        synchronized(this.frameLock) {
            while(!this.frameAvailable) {
                try {
                    // Each wait lasts at most 10 seconds; any wake-up without a frame, whether a
                    // timeout or a spurious one, throws instead of waiting again.
                    this.frameLock.wait(10000);
                    if (!this.frameAvailable) {
                        throw new RuntimeException("Surface frame wait timed out");
                    }
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }

            this.frameAvailable = false;
        }

        // updateTexImage has to run on the thread that owns the GL context; it latches the newest
        // frame into textureId.
        this.surfaceHolder.surfaceTexture.updateTexImage();
        this.surfaceHolder.getTransformMatrix(this.textureMatrix);
    }

    // Draws the latched frame through program into eglSurface at outputSize, turned by rotation,
    // scaled by scaleMode and mirrored, at the presentation time given.
    final void draw(long presentationTimeNs) {
        int width = this.outputSize.getWidth();
        int height = this.outputSize.getHeight();
        if (this.viewportSize == null) {
            this.viewportSize = new ViewportSize(width, height);
            this.frameBuffer.resize(width, height);
        }
        // The first pass uses an identity transform with the SurfaceTexture matrix, so frameBuffer
        // holds the frame as that matrix maps it.
        Matrix.setIdentityM(this.transform, 0);
        this.frameBuffer.bind();
        this.shaderTexture.draw(this.textureId, this.transform, this.textureMatrix);
        // Binding framebuffer 0 sends the second pass to the EGL window surface.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, width, height);

        int degrees = this.rotation.degrees;
        // CUSTOM keeps the quad at full size; the other modes get {x, y} scales from ScaleMode
        // using the preview size, the output size and the rotation.
        float[] scale = this.scaleMode == ScaleMode.CUSTOM ? new float[]{1.0F, 1.0F}
                : this.scaleMode == ScaleMode.PRESERVE_ASPECT_FIT
                ? ScaleMode.fitScale(degrees, this.previewSize.getWidth(), this.previewSize.getHeight(), width, height)
                : ScaleMode.cropScale(degrees, this.previewSize.getWidth(), this.previewSize.getHeight(), width, height);
        Matrix.setIdentityM(this.modelView, 0);
        Matrix.scaleM(this.modelView, 0, this.mirrorX ? -scale[0] : scale[0], this.mirrorY ? -scale[1] : scale[1], 1.0F);
        // rotateM multiplies after scaleM, so each vertex is rotated first and then scaled along
        // the output axes.
        Matrix.rotateM(this.modelView, 0, -degrees, 0.0F, 0.0F, 1.0F);
        this.program.draw(this.frameBuffer.texture, this.modelView, this.transform);
        // The timestamp has to be set before the swap, because it applies to the buffer that the
        // swap submits.
        EGLExt.eglPresentationTimeANDROID(this.display, this.eglSurface, presentationTimeNs);
        EGL14.eglSwapBuffers(this.display, this.eglSurface);
    }

    @Override
    public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // A second notice that arrives before awaitFrame took the first one throws, since the
        // earlier frame would otherwise be dropped unseen.
        synchronized(this.frameLock) {
            if (this.frameAvailable) {
                throw new RuntimeException("frameAvailable already set, frame could be dropped");
            } else {
                this.frameAvailable = true;
                this.frameLock.notifyAll();
            }
        }
    }
}
