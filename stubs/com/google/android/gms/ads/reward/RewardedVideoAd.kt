// Stand-in for the Google Mobile Ads SDK's RewardedVideoAd: no ad is ever served. A load is
// logged (tag "AdsStandIn") and fails with code 3 (no fill) on the main thread.
package com.google.android.gms.ads.reward

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.android.gms.ads.AdRequest

class RewardedVideoAd internal constructor() {

    var rewardedVideoAdListener: RewardedVideoAdListener? = null

    /** Never true: no ad is served. */
    val isLoaded: Boolean
        get() = false

    fun loadAd(adUnitId: String, request: AdRequest) {
        Log.i("AdsStandIn", "RewardedVideoAd $adUnitId load, request extras: $request; no ad is served")
        Handler(Looper.getMainLooper()).post {
            rewardedVideoAdListener?.onRewardedVideoAdFailedToLoad(3)
        }
    }

    /**
     * Only logs, while the SDK's show() plays a loaded ad.
     */
    fun show() {
        Log.i("AdsStandIn", "RewardedVideoAd show: nothing loaded")
    }
}
