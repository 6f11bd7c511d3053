/*
 * Replaces whatever sits in wrap_view with a new CameraPreviewView, stores it as activity.preview,
 * and routes its touches to onPreviewTouch along with the view size. setupRecorder runs this
 * before building the recorder, which reads that field.
 */
package com.welvano.vhsglitchretro;

import android.widget.FrameLayout;

import com.delapanmm.retrocam.R;
import com.welvano.vhsglitchretro.widget.CameraPreviewView;

final class PreviewSetupRunnable implements Runnable {
    private final CameraActivity activity;

    PreviewSetupRunnable(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        CameraActivity a = this.activity;
        FrameLayout vg = a.findViewById(R.id.wrap_view);
        vg.removeAllViews();
        a.preview = new CameraPreviewView(a.getApplicationContext());
        a.preview.setTouchListener((event, vWidth, vHeight) -> a.onPreviewTouch(event, vWidth, vHeight));
        vg.addView(a.preview);
    }
}
