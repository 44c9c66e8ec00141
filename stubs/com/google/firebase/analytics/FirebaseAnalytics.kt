// Stand-in for Firebase Analytics: log only, nothing is collected.
package com.google.firebase.analytics

import android.content.Context
import android.util.Log

class FirebaseAnalytics private constructor() {
    companion object {
        /**
         * Returns a new object on each call, unlike Firebase's single instance.
         */
        fun getInstance(context: Context): FirebaseAnalytics {
            Log.i("FirebaseAnalytics", "analytics stand-in: nothing is collected")
            return FirebaseAnalytics()
        }
    }
}
