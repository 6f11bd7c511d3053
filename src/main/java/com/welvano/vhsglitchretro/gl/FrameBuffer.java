/*
 * Pairs a framebuffer with a texture so drawing can go offscreen and be sampled later. setup()
 * runs once with a current context. resize() must run before any bind(), to give the texture
 * storage at the new size and attach it. bind() redirects drawing, and release() deletes both
 * names.
 */
package com.welvano.vhsglitchretro.gl;

import android.opengl.GLES20;

/** An offscreen framebuffer drawing into texture: setup() makes the names, resize() the storage. */
public class FrameBuffer {
    public int texture;
    private int framebuffer;
    private int width;
    private int height;

    public void setup() {
        int[] names = new int[1];
        GLES20.glGenFramebuffers(1, names, 0);
        framebuffer = names[0];
        GLES20.glGenTextures(1, names, 0);
        texture = names[0];
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // Passing null data allocates uninitialized storage, which the first draw fills.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        TextureUtil.setupSampler(GLES20.GL_TEXTURE_2D);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture, 0);
        // Unbinds, so drawing keeps going to the default framebuffer until bind() is called.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public void bind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        // The viewport is not part of framebuffer state, so it is set to the stored size on every
        // bind.
        GLES20.glViewport(0, 0, width, height);
    }

    public void release() {
        GLES20.glDeleteFramebuffers(1, new int[]{framebuffer}, 0);
        GLES20.glDeleteTextures(1, new int[]{texture}, 0);
    }
}
