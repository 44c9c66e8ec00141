// Stand-in for the Google consent SDK's ConsentFormListener.
package com.google.ads.consent

open class ConsentFormListener {
    open fun onConsentFormLoaded() {}

    open fun onConsentFormOpened() {}

    open fun onConsentFormClosed(status: ConsentStatus?, userPrefersAdFree: Boolean) {}

    open fun onConsentFormError(reason: String?) {}
}
