// Stand-in for the Google Mobile Ads SDK's rewarded video ad listener. onRewardedVideoAdFailedToLoad
// is the failed load, onRewarded the reward; the others are the ad's life-cycle events.
package com.google.android.gms.ads.reward

interface RewardedVideoAdListener {
    fun onRewarded(reward: RewardItem?)
    fun onRewardedVideoAdLeftApplication()
    fun onRewardedVideoAdClosed()
    fun onRewardedVideoAdLoaded()
    fun onRewardedVideoAdOpened()
    fun onRewardedVideoStarted()
    fun onRewardedVideoAdFailedToLoad(code: Int)
    fun onRewardedVideoCompleted()
}
