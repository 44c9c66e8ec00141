/*
 * Holds one PreferenceStore behind a lazily created singleton, so getInstance keeps the Context
 * from its first call. Keys, being inner, needs an instance and exposes the preference key strings
 * alongside that same store.
 */
package app.data

import android.content.Context

public class PrefsManager private constructor(private val context: Context) {

    var prefStore = PreferenceStore(context)

    inner class Keys {
        val prefStore = this@PrefsManager.prefStore
        val observeWhatsappKey = "OBSERVE_WHATSAPP_DIRECTORY_SERVICE_TINY_DB_KEY"
        val click2ChatPhoneKey = "click2chat_phone_no_key"
        val click2ChatMsgKey = "click2chat_msg_key"
        val drawerKey = "open_drawer_key"
    }


    companion object {

        private var instance: PrefsManager? = null

        fun getInstance(context: Context) = instance ?: PrefsManager(context).also { instance = it }
    }
}
