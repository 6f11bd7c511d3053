/*
 * Stand-in for the ads SDK's rewarded video ad, not rebuilt: no network. a() tells whether one is
 * loaded; a(adUnit, request) loads one at once; b() shows it, watched to its end.
 */
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.c_2;

public class c {
    private final d listener;
    private boolean loaded;

    public c(d listener) {
        this.listener = listener;
    }

    public boolean a() {
        return loaded;
    }

    public void a(String adUnit, c_2 request) {
        loaded = true;
        listener.v_();
    }

    public void b() {
        if (!loaded) {
            return;
        }
        loaded = false;
        listener.x_();
        listener.y_();
        listener.c();
        listener.a(new b());
        listener.w_();
    }
}
