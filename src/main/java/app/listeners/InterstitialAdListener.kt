/*
 * Responds to interstitial ad events: once an ad has loaded, it calls
 * MainActivity.loadInterstitial with the activity. A failed load is only logged with its error
 * code.
 */
package app.listeners

import android.util.Log
import com.zentazo.a1statussaver.Activities.MainActivity
import com.google.android.gms.ads.AdListener

class InterstitialAdListener(private val activity: MainActivity) : AdListener() {

    override fun onAdLoaded() {
        MainActivity.loadInterstitial(activity)
    }

    override fun onAdFailedToLoad(errorCode: Int) {
        Log.d(MainActivity.getLogTag(), "onAdFailedToLoad InterstitialAd, Error Code = $errorCode")
    }

}
