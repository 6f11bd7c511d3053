/*
 * Turns a list item into the GLES program drawn with it: NORMAL gives the plain pass-through
 * program, and any other item gives the VHS program stamped with the date saved in private
 * preferences.
 */
package com.welvano.vhsglitchretro;

import android.content.Context;

import com.welvano.vhsglitchretro.filter.GlProgram;
import com.welvano.vhsglitchretro.filter.RecorderSettings;

/** The items of the filter list. */
enum VideoItemUtil {
    NORMAL, VHS;

    static GlProgram fromItem(VideoItemUtil item, Context context) {
        if (item == NORMAL) {
            return new GlProgram();
        }
        RecorderSettings settings = new RecorderSettings();
        settings.setDate(context.getSharedPreferences("mypreferences", Context.MODE_PRIVATE).getString("prefseldate", "05/06/1995"));
        return settings;
    }
}
