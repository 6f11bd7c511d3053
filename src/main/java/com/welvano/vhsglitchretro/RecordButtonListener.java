/*
 * Binds the REC button to CameraActivity.onRecordClicked and holds the views that method hides,
 * shows and relabels around a recording.
 */
package com.welvano.vhsglitchretro;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

final class RecordButtonListener implements View.OnClickListener {
    private final CameraActivity activity;
    private final TextView recordButton;
    private final TextView timer;
    private final TextView topView;
    private final Button flashButton;
    private final TextView dateLabel;
    private final Button privacyButton;
    private final TextView vidlistView;
    private final SwitchCompat recordSwitch;
    private final ImageView recordIcon;


    /**
     * The views are looked up once in onCreate and kept here, so every tap changes the same
     * instances; recordSwitch is the VHS switch, which is hidden while recording.
     */
    RecordButtonListener(CameraActivity activity, TextView recordButton, TextView timer, TextView topView, Button flashButton, TextView dateLabel, Button privacyButton, TextView vidlistView, SwitchCompat recordSwitch, ImageView recordIcon) {
        this.activity = activity;
        this.recordButton = recordButton;
        this.timer = timer;
        this.topView = topView;
        this.flashButton = flashButton;
        this.dateLabel = dateLabel;
        this.privacyButton = privacyButton;
        this.vidlistView = vidlistView;
        this.recordSwitch = recordSwitch;
        this.recordIcon = recordIcon;
    }

    @Override
    public final void onClick(View view) {
        // onRecordClicked decides between start and stop from recordButton's label, so this
        // listener keeps no state of its own.
        this.activity.onRecordClicked(this.recordButton, this.timer, this.topView, this.flashButton, this.dateLabel, this.privacyButton, this.vidlistView, this.recordSwitch, this.recordIcon);
    }
}
