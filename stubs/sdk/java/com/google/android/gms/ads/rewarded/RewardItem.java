// Plain stand-in for Google Mobile Ads' RewardItem (no SDK is available here).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();

    String getType();
}
