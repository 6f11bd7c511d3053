/*
 * Stand-in for the ads SDK's rewarded video ad, not rebuilt: no network. loadAd loads one at once;
 * show() plays it to its end.
 */
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private final RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Loads at once and ignores both arguments. The SDK loads asynchronously and may report a
     * failed load.
     */
    public void loadAd(String adUnitId, AdRequest request) {
        loaded = true;
        listener.onRewardedVideoAdLoaded();
    }

    /**
     * Fires every callback before returning. The SDK reports them as the ad plays.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoStarted();
        listener.onRewardedVideoCompleted();
        listener.onRewarded(new RewardItem());
        listener.onRewardedVideoAdClosed();
    }
}
