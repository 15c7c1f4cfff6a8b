/*
 * Rewarded-ad load callback for success or failure with an error code.
 */
package ads;

public abstract class RewardedAdCallback {
    public abstract void onRewardedAdFailedToLoad(int error);

    public abstract void onRewardedAdLoaded();
}
