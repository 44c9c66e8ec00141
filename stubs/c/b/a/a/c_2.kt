// Stand-in for the billing library's billing client implementation. There is no store on this
// device and the stand-in speaks no billing-service protocol: it never becomes ready, so nothing
// is ever queried or paid.
package c.b.a.a

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import java.util.concurrent.ExecutorService

class c_2(context: Context, private val listener: h) : b() {

    /** Holds the context and the receiver registered for purchase-update broadcasts. */
    class BroadcastHolder(val a_4: Context, val b: BroadcastReceiver) {
        fun a() {
            a_4.unregisterReceiver(b)
        }
    }

    /** Forwards the response code of a received broadcast to the listener, with no purchases. */
    private inner class ResponseReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            listener.a(c.b.a.b.a.a(intent.extras ?: Bundle(), "BillingClient"), null)
        }
    }

    /** Connection state: 0 disconnected, 1 connecting, 2 connected, 3 closed. */
    var a_4 = 0
    val b = BroadcastHolder(context.applicationContext, ResponseReceiver())
    val c_4: Context = context.applicationContext
    /** Proxy of the connected billing service (a c.b.c.a.a.a_2.a_3); null while not connected. */
    var d: Any? = null
    var e: ServiceConnection? = null
    /** Support for subscriptions, subscription updates and extra buy-intent params. */
    var f = false
    var g = false
    var h = false
    var i: ExecutorService? = null
    /** Receives the purchase screen's answer through local broadcasts. */
    val j: BroadcastReceiver = ResponseReceiver()

    override fun a(): Boolean = a_4 == 2 && d != null && e != null

    /**
     * Not ready gives -1 with no purchases. A ready client would ask the store; there is none,
     * so it gives 3 (billing unavailable) with no purchases.
     */
    override fun a(skuType: String): PurchasesResult {
        if (!a()) {
            c.b.a.b.a.c("BillingClient", "Not ready: can't query $skuType purchases.")
            return PurchasesResult(-1, emptyList())
        }
        c.b.a.b.a.c("BillingClient", "No store on this device: no $skuType purchases.")
        return PurchasesResult(3, emptyList())
    }

    /** The flow params' extra options for a buy-intent request. */
    fun a(params: e): Bundle = Bundle().apply {
        if (params.d) putBoolean("d", true)
        params.e?.let { putString("e", it) }
        if (params.f) putBoolean("f", true)
    }

    /**
     * The connection to bind the billing service with. The stand-in has no billing protocol to
     * speak to a bound service, so a connection reports 3 (billing unavailable) and the client
     * stays not ready. The callers pass null as the second argument; nothing reads it.
     */
    fun b(setupListener: d, unused: Any?): ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            c.b.a.b.a.c("BillingClient", "Stand-in can't talk to billing service $name.")
            a_4 = 0
            setupListener.a(3)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            d = null
            a_4 = 0
            setupListener.a()
        }
    }
}
