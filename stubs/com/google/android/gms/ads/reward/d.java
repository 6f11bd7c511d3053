/*
 * Stand-in for the ads SDK's rewarded-video listener, not rebuilt: b_ failed to load, a rewarded,
 * v_ loaded, w_ closed, x_ opened, y_ started, f left the app, c completed.
 */
package com.google.android.gms.ads.reward;

public interface d {
    void b_(int errorCode);

    void a(b rewardItem);

    void v_();

    void w_();

    void x_();

    void y_();

    void f();

    void c();
}
