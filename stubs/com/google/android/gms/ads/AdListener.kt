// Stand-in for the Google Mobile Ads SDK's AdListener: no ad is ever served.
package com.google.android.gms.ads

open class AdListener {
    open fun onAdClosed() {}

    open fun onAdFailedToLoad(errorCode: Int) {}

    open fun onAdLoaded() {}
}
