/*
 * Hides the item list; the onRecordStart callback posts it to the UI thread so the list is gone
 * while recording.
 */
package com.welvano.vhsglitchretro;

import android.view.View;

final class HideListRunnable implements Runnable {
    private final CameraActivity activity;

    HideListRunnable(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.videoList.setVisibility(View.GONE);
    }
}
