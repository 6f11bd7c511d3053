/*
 * Saves the date picked in the dialog as M/D/YYYY under "prefseldate" and passes the stored string
 * to the recorder settings.
 */
package com.welvano.vhsglitchretro;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.DatePicker;

final class DatePickedListener implements DatePickerDialog.OnDateSetListener {
    final CameraActivity activity;

    DatePickedListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int day) {
        // The picker's month is zero-based, so month 11 with day 3 becomes "12/3/" plus the year;
        // no field is zero-padded.
        String date = (1 + month) + "/" + day + "/" + year;
        SharedPreferences.Editor editor = activity.getSharedPreferences(activity.prefsName, Context.MODE_PRIVATE).edit();
        editor.putString("prefseldate", date);
        editor.apply();
        activity.prefs = activity.getSharedPreferences(activity.prefsName, Context.MODE_PRIVATE);
        // Read right after apply(), this returns the new value, because apply updates the
        // in-memory preferences at once; the fallback only covers a missing key.
        final String sp = activity.prefs.getString("prefseldate", "05/06/1995");
        activity.settings.setDate(sp);
    }
}
