/*
 * Opens a date picker with a preset start date and keeps it in activity.datePicker; the date the
 * user picks goes to DatePickedListener.
 */
package com.welvano.vhsglitchretro;

import android.app.DatePickerDialog;
import android.view.View;

final class DateButtonListener implements View.OnClickListener {
    private final CameraActivity activity;

    DateButtonListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        CameraActivity a = this.activity;
        a.datePicker = new DatePickerDialog(a,
                new DatePickedListener(a), 1995, 4, 16);
        a.datePicker.show();
    }

}
