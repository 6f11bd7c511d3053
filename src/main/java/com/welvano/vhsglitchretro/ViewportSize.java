package com.welvano.vhsglitchretro;

/** The size GlFrameRenderer draws at. */
final class ViewportSize {
    final int width;
    final int height;

    /**
     * Both fields are final, so a size never changes after it is made.
     */
    ViewportSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
