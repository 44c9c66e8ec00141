// Stand-in for the in-app billing service proxy: the buy-intent requests the app makes. No
// service implements it on this device.
package c.b.c.a.a.a_2

import android.os.Bundle

interface a_3 {
    fun a(apiVersion: Int, packageName: String, sku: String, type: String, developerPayload: String?,
          extraParams: Bundle): Bundle

    fun a(apiVersion: Int, packageName: String, oldSkus: List<String>?, sku: String, type: String,
          developerPayload: String?): Bundle

    fun a(apiVersion: Int, packageName: String, sku: String, type: String, developerPayload: String?): Bundle
}
