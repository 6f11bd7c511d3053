package com.welvano.vhsglitchretro.gl;

import android.opengl.GLES11Ext;

import com.welvano.vhsglitchretro.filter.GlProgram;

/**
 * Draws a GL_TEXTURE_EXTERNAL_OES texture, the one camera and decoder frames arrive on. It is set
 * up when made, so it must be made on the GL thread.
 */
public class ShaderSurfaceTexture extends GlProgram {
    private static final String EXTERNAL_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying highp vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    public ShaderSurfaceTexture() {
        super(EXTERNAL_SHADER, GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        setup();
    }
}
