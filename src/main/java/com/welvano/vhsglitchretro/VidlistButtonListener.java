/*
 * Opens the Vidlist screen from the PLAY button, the section where the stop dialog tells the user
 * to find recordings.
 */
package com.welvano.vhsglitchretro;

import android.content.Intent;
import android.view.View;

final class VidlistButtonListener implements View.OnClickListener {
    private final CameraActivity activity;

    VidlistButtonListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        CameraActivity a = this.activity;
        a.startActivity(new Intent(a, Vidlist.class));
    }
}
