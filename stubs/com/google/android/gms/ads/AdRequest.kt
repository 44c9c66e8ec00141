// Stand-in for the Google Mobile Ads SDK's AdRequest: holds the network extras asked for.
package com.google.android.gms.ads

import android.os.Bundle

class AdRequest private constructor(private val extras: Map<Class<*>, Bundle>) {

    class Builder {
        private val extras = LinkedHashMap<Class<*>, Bundle>()

        fun addNetworkExtrasBundle(adapter: Class<*>, networkExtras: Bundle): Builder {
            extras[adapter] = networkExtras
            return this
        }

        fun build(): AdRequest = AdRequest(LinkedHashMap(extras))
    }

    /** The extras as "Adapter{key=value}", for the stand-ins' log lines. */
    override fun toString(): String =
            if (extras.isEmpty()) "no extras"
            else extras.entries.joinToString(", ") { (adapter, bundle) ->
                adapter.simpleName + bundle.keySet().sorted().joinToString(",", "{", "}") { "$it=${bundle.get(it)}" }
            }
}
