/*
 * Remembers the last position the seek bar reported and shows it in a toast when the user lifts
 * the finger.
 */
package com.welvano.vhsglitchretro;

import android.widget.SeekBar;
import android.widget.Toast;

final class SeekBarToastListener implements SeekBar.OnSeekBarChangeListener {
    final CameraActivity activity;
    int progress;

    SeekBarToastListener(CameraActivity activity) {
        this.activity = activity;
        progress = 0;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // onStopTrackingTouch shows the value stored here.
        this.progress = progress;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        Toast.makeText(activity.getApplicationContext(), "SeekBar Touch Stop " + progress, Toast.LENGTH_LONG).show();
    }
}
