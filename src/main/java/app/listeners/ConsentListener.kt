/*
 * Handles the result of a consent info update. A personalized or non-personalized status is passed
 * to MainActivity.applyPersonalizedAds as true or false. An unknown status opens the consent form
 * on the activity's UI thread. A failed update is only logged, so no ad setting changes in that
 * case.
 */
package app.listeners

import android.util.Log
import com.zentazo.a1statussaver.Activities.MainActivity
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentStatus

class ConsentListener(private val activity: MainActivity) : ConsentInfoUpdateListener {
    override fun onFailedToUpdateConsentInfo(errorDescription: String) {
        Log.d(MainActivity.getLogTag(), "onFailedToUpdateConsentInfo - $errorDescription")
    }

    override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
        when (consentStatus) {
            ConsentStatus.PERSONALIZED -> MainActivity.applyPersonalizedAds(activity, true)
            ConsentStatus.NON_PERSONALIZED -> MainActivity.applyPersonalizedAds(activity, false)
            ConsentStatus.UNKNOWN -> activity.runOnUiThread {
                MainActivity.launchConsentForm(activity)
            }
        }
        Log.d(MainActivity.getLogTag(), "onConsentInfoUpdated, Consent Status = ${consentStatus.name}")
    }
}
