package com.welvano.vhsglitchretro;

/** A video's rotation, clockwise. */
enum Rotation {
    NORMAL(0), ROTATION_90(90), ROTATION_180(180), ROTATION_270(270);

    final int degrees;

    Rotation(int degrees) {
        this.degrees = degrees;
    }

    static Rotation fromDegrees(int degrees) {
        for (Rotation rotation : values()) {
            if (rotation.degrees == degrees) {
                return rotation;
            }
        }
        return NORMAL;
    }
}
