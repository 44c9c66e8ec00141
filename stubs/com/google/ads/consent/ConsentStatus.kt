// Stand-in for the Google consent SDK's ConsentStatus.
package com.google.ads.consent

enum class ConsentStatus {
    PERSONALIZED,
    NON_PERSONALIZED,
    UNKNOWN
}
