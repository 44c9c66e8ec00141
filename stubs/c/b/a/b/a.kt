// Stand-in for the billing library's log and response-code helper.
package c.b.a.b

import android.os.Bundle
import android.util.Log

object a {

    /** The bundle's "RESPONSE_CODE"; a bundle without one counts as error 6. */
    fun a(bundle: Bundle, tag: String): Int {
        if (!bundle.containsKey("RESPONSE_CODE")) {
            c(tag, "Bundle has no response code.")
            return 6
        }
        return bundle.getInt("RESPONSE_CODE")
    }

    fun b(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun c(tag: String, msg: String) {
        Log.w(tag, msg)
    }
}
