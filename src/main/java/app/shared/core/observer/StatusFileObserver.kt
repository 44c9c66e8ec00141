/*
 * Turns file events in the status folder into a notification from the service. FileObserver
 * delivers events on its own thread, so the notify call goes through the service's main-thread
 * hand-off.
 */
package app.shared.core.observer

import android.os.FileObserver
import android.util.Log
import com.zentazo.a1statussaver.ObserveFile.WhatsAppStatusFileObserverService
import kotlin.jvm.internal.Ref

/**
 * Watches the status folder. Each file created in it or moved into it posts the service's "new
 * status available" notification, on the main thread.
 */
class StatusFileObserver(
    private val service: WhatsAppStatusFileObserverService,
    private val folder: Ref.ObjectRef<String>,
    path: String,
    mask: Int
) : FileObserver(path, mask) {

    override fun onEvent(event: Int, path: String?) {
        // The mask keeps only the create and moved-to bits, so other event types and any extra
        // flag bits are ignored.
        if (path == null || event and (CREATE or MOVED_TO) == 0) return
        Log.d("StatusFileObserver", "New status: ${folder.element}/$path")
        service.postOnMainThread(Runnable {
            // Reusing one notification id updates a single notification instead of adding a new
            // one for each file.
            service.notificationManagerCompat.notify(
                service.statusNotificationId,
                service.newStatusNotificationBuilder.build()
            )
        })
    }
}
