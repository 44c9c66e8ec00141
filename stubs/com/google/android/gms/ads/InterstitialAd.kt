// Stand-in for the Google Mobile Ads SDK's InterstitialAd: no ad is ever served. A load is
// logged (tag "AdsStandIn") and fails with code 3 (no fill) on the main thread.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

/**
 * The context is ignored here, while the SDK's InterstitialAd uses it to build the ad.
 */
class InterstitialAd(context: Context) {

    var adUnitId: String? = null
    var adListener: AdListener? = null

    var isLoading = false
        private set

    /** Never true: no ad is served. */
    val isLoaded: Boolean
        get() = false

    fun loadAd(request: AdRequest) {
        Log.i("AdsStandIn", "InterstitialAd $adUnitId load, request extras: $request; no ad is served")
        isLoading = true
        Handler(Looper.getMainLooper()).post {
            isLoading = false
            adListener?.onAdFailedToLoad(3)
        }
    }

    fun show() {
        Log.i("AdsStandIn", "InterstitialAd $adUnitId show: nothing loaded")
    }
}
