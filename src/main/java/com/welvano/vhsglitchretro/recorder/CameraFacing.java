package com.welvano.vhsglitchretro.recorder;

/** The lens to open, by camera2 LENS_FACING. */
public enum CameraFacing {
    /**
     * RecordingSession maps this to LENS_FACING and opens the first camera that matches.
     */
    FRONT, BACK
}
