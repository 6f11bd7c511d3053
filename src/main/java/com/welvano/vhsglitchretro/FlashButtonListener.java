/*
 * Forwards taps on the flash button to CameraActivity.toggleTorch, which flips the torch state and
 * messages the camera handler.
 */
package com.welvano.vhsglitchretro;

import android.view.View;

final class FlashButtonListener implements View.OnClickListener {
    private final CameraActivity activity;

    FlashButtonListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.toggleTorch();
    }
}
