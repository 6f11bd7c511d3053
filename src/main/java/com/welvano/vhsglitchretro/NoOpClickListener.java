/*
 * Shared click listener that ignores clicks; attaching it makes a view clickable, so taps on that
 * view stop there.
 */
package com.welvano.vhsglitchretro;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {
    static final View.OnClickListener INSTANCE = new NoOpClickListener();

    private NoOpClickListener() { }

    @Override
    public final void onClick(View view) {
    }
}
