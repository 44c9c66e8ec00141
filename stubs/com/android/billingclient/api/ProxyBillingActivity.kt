// Stand-in for the billing library's proxy activity that shows the store's purchase screen.
// There is no store on this device, so it has nothing to show and finishes at once.
package com.android.billingclient.api

import android.app.Activity
import android.os.Bundle

class ProxyBillingActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finish()
    }
}
