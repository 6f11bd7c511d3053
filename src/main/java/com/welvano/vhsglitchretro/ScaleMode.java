package com.welvano.vhsglitchretro;

public enum ScaleMode {
    PRESERVE_ASPECT_FIT, PRESERVE_ASPECT_CROP, CUSTOM;

    // Returns {x scale, y scale}
    public static float[] fitScale(int orientation, int width, int height, int vWidth, int vHeight) {
        float wScale = 1.0F;
        float hScale = 1.0F;
        int w = width;
        int h = height;
        if (orientation == 90 || orientation == 270) {
            w = height;
            h = width;
        }

        float aspect = (float)w / (float)h;
        if ((float)vWidth / aspect < (float)vHeight) {
            hScale = (float)vWidth / aspect / (float)vHeight;
        } else {
            wScale = aspect * (float)vHeight / (float)vWidth;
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

        float aspect = (float)w / (float)h;
        if (aspect > (float)vWidth / (float)vHeight) {
            wScale = aspect * (float)vHeight / (float)vWidth;
        } else {
            hScale = (float)vWidth / aspect / (float)vHeight;
        }

        return new float[]{wScale, hScale};
    }
}
