// Stand-in for the Google consent SDK's ConsentInformation. There is no consent server here:
// an update request fails on the main thread. The consent status set is kept in the app's
// shared preferences ("consent_stand_in", key "consent_status").
package com.google.ads.consent

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

class ConsentInformation private constructor(private val context: Context) {

    companion object {
        /**
         * Returns a new object on each call, unlike the SDK's single instance; the status that was
         * set still survives in shared preferences.
         */
        fun getInstance(context: Context): ConsentInformation = ConsentInformation(context.applicationContext)
    }

    fun setConsentStatus(status: ConsentStatus) {
        Log.i("ConsentStandIn", "consent status set to $status")
        context.getSharedPreferences("consent_stand_in", Context.MODE_PRIVATE)
                .edit().putString("consent_status", status.name).apply()
    }

    fun requestConsentInfoUpdate(publisherIds: Array<String?>, listener: ConsentInfoUpdateListener) {
        val error = "no consent server for ${publisherIds.joinToString()}"
        Log.i("ConsentStandIn", "consent info update: $error")
        Handler(Looper.getMainLooper()).post {
            listener.onFailedToUpdateConsentInfo(error)
        }
    }
}
