/*
 * Sets linear filtering and clamp-to-edge wrapping on whatever texture is bound to target, so
 * callers bind it first.
 */
package com.welvano.vhsglitchretro.gl;

import android.opengl.GLES20;

public final class TextureUtil {
    private TextureUtil() { }

    public static void setupSampler(int target) {
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }
}
