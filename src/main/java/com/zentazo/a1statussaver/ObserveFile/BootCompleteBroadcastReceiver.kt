/*
 * Starts the status-folder observer service as a foreground service for any broadcast that reaches
 * this receiver. The boot-completed check only decides whether the log line is written, so every
 * delivered action starts the service.
 */
package com.zentazo.a1statussaver.ObserveFile

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.content.ContextCompat

class BootCompleteBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {

        if ("android.intent.action.BOOT_COMPLETED".equals(intent!!.action)) {
            Log.d("StockWhatsApp-BR", "Boot Complete")
        }

            // start the file observer service
            val whatsappDirectoryObserverServiceIntent =
                Intent(context, WhatsAppStatusFileObserverService::class.java)
            ContextCompat.startForegroundService(context!!, whatsappDirectoryObserverServiceIntent)

    }

}
