/*
 * Forwards camera-switch taps to switchCamera, which releases the recorder and lets onCameraClosed
 * rebuild it with the other lens.
 */
package com.welvano.vhsglitchretro;

import android.view.View;

final class SwitchCameraListener implements View.OnClickListener {
    private final CameraActivity activity;

    SwitchCameraListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.switchCamera();
    }
}
