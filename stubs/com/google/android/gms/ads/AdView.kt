// Stand-in for the Google Mobile Ads SDK's AdView: no ad is ever served. A load is logged
// (tag "AdsStandIn") and fails with code 3 (no fill) on the main thread.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.View

/**
 * A plain View, while the SDK's AdView is a ViewGroup that holds the ad.
 */
class AdView : View {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private val handler = Handler(Looper.getMainLooper())
    private var listener: AdListener? = null

    var isLoading = false
        private set

    fun setAdListener(listener: AdListener) {
        this.listener = listener
    }

    fun loadAd(request: AdRequest) {
        Log.i("AdsStandIn", "AdView load, request extras: $request; no ad is served")
        isLoading = true
        handler.post {
            isLoading = false
            listener?.onAdFailedToLoad(3)
        }
    }

    fun destroy() {
        handler.removeCallbacksAndMessages(null)
        isLoading = false
        listener = null
    }
}
