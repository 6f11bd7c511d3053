package com.welvano.vhsglitchretro.gl;

import android.opengl.GLES11Ext;

import com.welvano.vhsglitchretro.filter.GlProgram;

/** Draws the external texture that camera and decoder frames arrive on; made on the GL thread. */
public class ShaderSurfaceTexture extends GlProgram {
    /**
     * The extension line has to come first for samplerExternalOES to compile.
     */
    private static final String EXTERNAL_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float; varying highp vec2 vTextureCoord; uniform samplerExternalOES "
            + "sTexture; void main() { gl_FragColor = texture2D(sTexture, vTextureCoord); }\n";

    public ShaderSurfaceTexture() {
        super(EXTERNAL_SHADER, GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        // setup compiles at once, so this must be constructed with a GL context current.
        setup();
    }
}
