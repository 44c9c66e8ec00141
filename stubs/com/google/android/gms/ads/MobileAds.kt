// Stand-in for the Google Mobile Ads SDK's MobileAds entry point: no ad is ever served.
package com.google.android.gms.ads

import android.content.Context
import android.util.Log
import com.google.android.gms.ads.reward.RewardedVideoAd

object MobileAds {
    /**
     * Only logs, while the SDK's initialize starts the ads SDK.
     */
    fun initialize(context: Context, appId: String?) {
        Log.i("AdsStandIn", "MobileAds initialize ($appId): no ad is served")
    }

    fun getRewardedVideoAdInstance(context: Context): RewardedVideoAd = RewardedVideoAd()
}
