/*
 * Creates a SurfaceTexture on an existing texture name and registers itself as its frame listener,
 * passing each frame on to listener when one is set.
 */
package com.welvano.vhsglitchretro.gl;

import android.graphics.SurfaceTexture;

/** A SurfaceTexture over the GL texture texName, handing new frames on to listener. */
public class SurfaceTextureHolder implements SurfaceTexture.OnFrameAvailableListener {
    public final SurfaceTexture surfaceTexture;
    public final int texName;
    public SurfaceTexture.OnFrameAvailableListener listener;

    public SurfaceTextureHolder(int texName) {
        this.texName = texName;
        this.surfaceTexture = new SurfaceTexture(texName);
        this.surfaceTexture.setOnFrameAvailableListener(this);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        // Frames that arrive before listener is set, or after it is cleared, are dropped.
        if (listener != null) {
            listener.onFrameAvailable(texture);
        }
    }

    public void getTransformMatrix(float[] matrix) {
        surfaceTexture.getTransformMatrix(matrix);
    }
}
