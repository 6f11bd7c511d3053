/*
 * Draws the VHS look as a GlProgram subclass and overlays a date stamp. setDate renders the text
 * into a bitmap and publishes it through the volatile dateStamp field. On the GL thread, onDraw
 * uploads a newly seen bitmap into its own texture on unit 1 and binds it, then sets the time and
 * whiteness uniforms before the base class draws.
 */
package com.welvano.vhsglitchretro.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.SystemClock;

/**
 * The VHS look, lifted toward white by whiteness, with the date stamped at the bottom right.
 * setDate and whiteness are set from the UI thread while the GL thread draws.
 */
public class RecorderSettings extends GlProgram {
    private static final String VHS_SHADER = "precision mediump float; varying highp vec2 vTextureCoord;"
            + " uniform sampler2D sTexture; uniform sampler2D sDate; uniform float uTime; uniform float uWhiteness;"
            + " void main() { vec2 uv = vTextureCoord; vec3 c = texture2D(sTexture, uv).rgb;"
            + " c.r = texture2D(sTexture, uv + vec2(0.006, 0.0)).r;" // shifted red
            + " c *= 0.88 + 0.12 * sin(uv.y * 900.0);" // scan lines
            + " c += (fract(sin(dot(uv + uTime, vec2(12.9898, 78.233))) * 43758.5453) - 0.5) * 0.1;" // noise
            + " c = mix(c, vec3(1.0), uWhiteness); vec4 d = texture2D(sDate, vec2(uv.x, 1.0 - uv.y));"
            + " gl_FragColor = vec4(mix(c, d.rgb, d.a), 1.0); }";

    public float whiteness;
    /** The date over the whole frame, uploaded on the GL thread. */
    public volatile Bitmap dateStamp;
    private Bitmap uploaded;
    private int dateTexture;

    public RecorderSettings() {
        super(VHS_SHADER, GLES20.GL_TEXTURE_2D);
    }

    /** Takes the date as "M/D/YYYY". */
    public void setDate(String date) {
        // A 640x360 transparent canvas, which the shader stretches over the whole frame whatever
        // the frame's size.
        Bitmap stamp = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(255, 240, 120));
        paint.setTextSize(28f);
        paint.setTextAlign(Paint.Align.RIGHT);
        // Right-aligned at x 616 with its baseline at y 336, the text ends 24 pixels from the
        // right edge and sits 24 pixels above the bottom of the canvas.
        new Canvas(stamp).drawText(date, 616f, 336f, paint);
        // Assigned only after drawing, so the GL thread never sees a half-drawn bitmap.
        dateStamp = stamp;
    }

    @Override
    protected void onDraw() {
        // Read once, so the comparison and the upload use the same bitmap even if setDate runs
        // meanwhile.
        Bitmap stamp = dateStamp;
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        if (stamp != uploaded) {
            if (dateTexture == 0) {
                int[] textures = new int[1];
                GLES20.glGenTextures(1, textures, 0);
                dateTexture = textures[0];
            }
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, dateTexture);
            // The default minification filter expects mipmaps, which are never built, so the
            // filter is set to linear.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, stamp, 0);
            uploaded = stamp;
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, dateTexture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sDate"), 1);
        // uTime cycles from 0 to 9.999 seconds: an uptime of 123456 ms gives 3456, then 3.456.
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uTime"), SystemClock.uptimeMillis() % 10000 / 1000f);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uWhiteness"), whiteness);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }
}
