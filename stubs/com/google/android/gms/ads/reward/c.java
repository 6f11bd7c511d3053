/*
 * Stand-in for the ads SDK's rewarded video ad, not rebuilt: no network. A load succeeds at once
 * and a shown ad is watched to its end.
 */
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.c_2;

public class c {
    private final d listener;
    private boolean loaded;

    public c(d listener) {
        this.listener = listener;
    }

    /** Whether an ad is loaded. */
    public boolean a() {
        return loaded;
    }

    /** Loads an ad for the ad unit. */
    public void a(String adUnit, c_2 request) {
        loaded = true;
        listener.v_();
    }

    /** Shows the loaded ad. */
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
