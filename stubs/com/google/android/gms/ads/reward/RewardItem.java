// Stand-in for Google Mobile Ads, which cannot be had here: a reward.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
