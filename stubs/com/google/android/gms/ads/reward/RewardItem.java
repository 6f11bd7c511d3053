/*
 * Stand-in for the ads SDK's reward item, not rebuilt: the reward a watched ad hands on.
 */
package com.google.android.gms.ads.reward;

/**
 * Has no getType or getAmount, unlike the SDK's reward item.
 */
public class RewardItem {
}
