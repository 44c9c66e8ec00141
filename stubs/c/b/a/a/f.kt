// Stand-in for the billing library's local broadcasts: hands on to androidx LocalBroadcastManager.
package c.b.a.a

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager

class f private constructor(private val manager: LocalBroadcastManager) {

    companion object {
        fun a(context: Context): f = f(LocalBroadcastManager.getInstance(context))
    }

    fun a(receiver: BroadcastReceiver, filter: IntentFilter) {
        manager.registerReceiver(receiver, filter)
    }

    fun a(receiver: BroadcastReceiver) {
        manager.unregisterReceiver(receiver)
    }
}
