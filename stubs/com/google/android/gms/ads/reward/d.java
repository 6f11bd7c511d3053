/*
 * Stand-in for the ads SDK's rewarded-video listener, not rebuilt.
 */
package com.google.android.gms.ads.reward;

public interface d {
    /** Failed to load. */
    void b_(int errorCode);

    /** Rewarded. */
    void a(b rewardItem);

    /** Loaded. */
    void v_();

    /** Closed. */
    void w_();

    /** Opened. */
    void x_();

    /** Started. */
    void y_();

    /** Left the app. */
    void f();

    /** Completed. */
    void c();
}
