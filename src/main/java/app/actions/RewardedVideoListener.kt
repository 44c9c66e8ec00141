/*
 * Listens for rewarded video ad events from the Google Mobile Ads SDK. Only a failed load does
 * anything, logging its error code under TAG. Every other callback, including the reward itself,
 * is ignored.
 */
package app.actions

import android.util.Log
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAdListener

class RewardedVideoListener : RewardedVideoAdListener {

    val TAG = "VideoAdListener"

    override fun onRewarded(reward: RewardItem?) {
    }


    override fun onRewardedVideoAdLeftApplication() {

    }

    override fun onRewardedVideoAdClosed() {

    }

    override fun onRewardedVideoAdLoaded() {

    }

    override fun onRewardedVideoAdOpened() {

    }

    override fun onRewardedVideoStarted() {
    }

    override fun onRewardedVideoAdFailedToLoad(code: Int) {
        Log.d(TAG, "onRewardedVideoAdFailedToLoad. Code = $code")

    }

    override fun onRewardedVideoCompleted() {

    }

}
