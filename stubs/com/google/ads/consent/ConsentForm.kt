// Stand-in for the Google consent SDK's ConsentForm. No form can be fetched here: load()
// reports an error to the listener on the main thread, and there is never a form to show.
package com.google.ads.consent

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.net.URL

class ConsentForm private constructor(private val builder: Builder) {

    class Builder(private val context: Context, internal val privacyUrl: URL) {
        internal var listener: ConsentFormListener? = null
        internal val options = mutableListOf<String>()

        fun withListener(listener: ConsentFormListener): Builder {
            this.listener = listener
            return this
        }

        fun withPersonalizedAdsOption(): Builder {
            options.add("personalized")
            return this
        }

        fun withNonPersonalizedAdsOption(): Builder {
            options.add("non-personalized")
            return this
        }

        fun withAdFreeOption(): Builder {
            options.add("ad-free")
            return this
        }

        fun build(): ConsentForm = ConsentForm(this)
    }

    /**
     * Never calls onConsentFormLoaded, which the SDK calls once its form has loaded.
     */
    fun load() {
        val error = "no consent form can be fetched (${builder.options.joinToString()}; ${builder.privacyUrl})"
        Log.i("ConsentStandIn", error)
        Handler(Looper.getMainLooper()).post {
            builder.listener?.onConsentFormError(error)
        }
    }

    fun show() {
        Log.i("ConsentStandIn", "consent form show: no form loaded")
    }
}
