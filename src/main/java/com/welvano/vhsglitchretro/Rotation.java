/*
 * Maps clockwise degrees to one of four quarter-turn values, whose degrees field converts back.
 */
package com.welvano.vhsglitchretro;

/** A video's rotation, clockwise. */
enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;

    final int degrees = ordinal() * 90;

    static Rotation fromDegrees(int degrees) {
        return values()[degrees / 90 % 4];
    }
}
