// Stand-in for Google Mobile Ads, so the app's code runs without the ad service.
// It never loads or shows an ad: isLoaded() is false and no listener hears of a load.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {

    public void onRewardedAdOpened() {
    }

    public void onRewardedAdClosed() {
    }

    public abstract void onUserEarnedReward(RewardItem reward);

    public void onRewardedAdFailedToShow(int errorCode) {
    }
}
