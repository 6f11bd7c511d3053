/*
 * Enables the flash button; the recorder's onFlashAvailable callback posts it to the UI thread,
 * since views may only change there.
 */
package com.welvano.vhsglitchretro;

import com.delapanmm.retrocam.R;

final class FlashEnableRunnable implements Runnable {
    private final CameraActivity activity;

    FlashEnableRunnable(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.findViewById(R.id.btn_flash).setEnabled(true);
    }
}
