// Stand-in for Crashlytics: log only, nothing is reported anywhere.
package com.crashlytics.android

import android.util.Log

object Crashlytics {
    fun log(msg: String?) {
        Log.i("Crashlytics", msg.toString())
    }

    fun logException(throwable: Throwable) {
        Log.w("Crashlytics", "exception", throwable)
    }
}
