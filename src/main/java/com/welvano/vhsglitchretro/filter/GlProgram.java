/*
 * Wraps a GLES 2 program that draws one texture over a full-frame quad. The constructor only
 * stores the fragment shader and the texture target. setup() compiles and links on a thread with a
 * current GL context and must run before draw(). Each draw() binds the texture to unit 0, loads
 * both matrices, points the two attributes into one interleaved vertex buffer, lets a subclass set
 * extra uniforms in onDraw, and draws a four-vertex strip. release() deletes the program in the
 * same context.
 */
package com.welvano.vhsglitchretro.filter;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A GLES 2 program drawing a texture on a full-frame quad, on the GL thread: the plain one draws a
 * 2D texture as it is; subclasses bring their own fragment shader and uniforms (onDraw).
 */
public class GlProgram {
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix; uniform mat4 uSTMatrix; attribute vec4 aPosition; attribute "
            + "vec4 aTextureCoord; varying highp vec2 vTextureCoord; void main() { gl_Position = "
            + "uMVPMatrix * aPosition; vTextureCoord = (uSTMatrix * aTextureCoord).xy; }\n";
    private static final String PLAIN_SHADER =
            "precision mediump float; varying highp vec2 vTextureCoord; uniform sampler2D sTexture; "
            + "void main() { gl_FragColor = texture2D(sTexture, vTextureCoord); }\n";
    // x, y, s, t for a triangle strip over the whole frame.
    private static final float[] QUAD = {-1f, -1f, 0f, 0f, 1f, -1f, 1f, 0f, -1f, 1f, 0f, 1f, 1f, 1f, 1f, 1f};

    private final String fragmentShader;
    private final int target;
    /**
     * The buffer is direct and in native order because GL reads the vertices straight from this
     * client buffer: 16 floats, which is 64 bytes.
     */
    private final FloatBuffer quad = ByteBuffer.allocateDirect(QUAD.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer().put(QUAD);
    /**
     * This stays 0 until setup() runs; subclasses use it to look up their own uniforms.
     */
    protected int program;

    public GlProgram() {
        this(PLAIN_SHADER, GLES20.GL_TEXTURE_2D);
    }

    protected GlProgram(String fragmentShader, int target) {
        this.fragmentShader = fragmentShader;
        this.target = target;
    }

    /**
     * Needs a current GL context, and the program name it makes is used by every later draw.
     */
    public void setup() {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, fragmentShader));
        GLES20.glLinkProgram(program);
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /** Draws texture with position matrix mvp and texture-coordinate matrix st. */
    public void draw(int texture, float[] mvp, float[] st) {
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false, mvp, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uSTMatrix"), 1, false, st, 0);
        attribute("aPosition", 0);
        attribute("aTextureCoord", 2);
        // onDraw runs with this program in use and the main texture on unit 0, so the uniforms it
        // sets apply to the draw just below.
        onDraw();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    private void attribute(String name, int offset) {
        int location = GLES20.glGetAttribLocation(program, name);
        quad.position(offset);
        // A stride of 16 bytes is four floats per vertex: offset 0 reads x and y, and offset 2
        // reads s and t from the same buffer.
        GLES20.glVertexAttribPointer(location, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(location);
    }

    protected void onDraw() {
    }

    public void release() {
        GLES20.glDeleteProgram(program);
    }
}
