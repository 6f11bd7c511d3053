/*
 * Works out how the camera image fits the output in GlFrameRenderer. PRESERVE_ASPECT_FIT and
 * PRESERVE_ASPECT_CROP compute per-axis scales for a full-size quad, and CUSTOM leaves both scales
 * at 1.
 */
package com.welvano.vhsglitchretro;

public enum ScaleMode {
    PRESERVE_ASPECT_FIT, PRESERVE_ASPECT_CROP, CUSTOM;

    // Returns {x scale, y scale}
    public static float[] fitScale(int orientation, int width, int height, int vWidth, int vHeight) {
        float wScale = 1.0F;
        float hScale = 1.0F;
        int w = width;
        int h = height;
        // A 90 or 270 degree turn swaps the preview sides before the aspect ratio is taken.
        if (orientation == 90 || orientation == 270) {
            w = height;
            h = width;
        }

        float aspect = (float) w / h;
        // Fit shrinks one axis below 1. Example: 1280x720 turned 90 gives aspect 720/1280 =
        // 0.5625; in a 720x720 view, 720/0.5625 = 1280 is not below 720, so wScale = 0.5625 and
        // hScale stays 1.
        if (vWidth / aspect < vHeight) {
            hScale = vWidth / aspect / vHeight;
        } else {
            wScale = aspect * vHeight / vWidth;
        }

        return new float[]{wScale, hScale};
    }

    // Returns {x scale, y scale}
    public static float[] cropScale(int orientation, int width, int height, int vWidth, int vHeight) {
        float wScale = 1.0F;
        float hScale = 1.0F;
        int w = width;
        int h = height;
        if (orientation == 90 || orientation == 270) {
            w = height;
            h = width;
        }

        float aspect = (float) w / h;
        // Crop grows one axis above 1. With the same input, 0.5625 is not above 720/720 = 1, so
        // hScale = 720/0.5625/720 ≈ 1.78.
        if (aspect > (float) vWidth / vHeight) {
            wScale = aspect * vHeight / vWidth;
        } else {
            hScale = vWidth / aspect / vHeight;
        }

        return new float[]{wScale, hScale};
    }
}
