/*
 * Runs a foreground service that watches the first existing status folder among three WhatsApp
 * variants. Each start does one of two things. A stop action ends the service at once. Any other
 * start creates two notification channels, posts the ongoing service notification with a turn-off
 * action, and records in preferences that observation is on. It then builds the new-status
 * notification and starts a StatusFileObserver on the chosen folder. That builder is public and is
 * set before the observer is created, and the observer receives the service itself and a shared
 * path reference. When no folder exists, the service stops itself and no observer is made.
 */
package com.zentazo.a1statussaver.ObserveFile

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Environment
import android.os.FileObserver
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import app.shared.core.observer.StatusFileObserver
import app.data.PrefsManager
import com.zentazo.a1statussaver.Activities.MainActivity
import com.zentazo.a1statussaver.R
import java.io.File
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import kotlin.jvm.internal.Ref

class WhatsAppStatusFileObserverService : Service() {
    private val logTag = "FileObserverService"

    lateinit var notificationManagerCompat: NotificationManagerCompat
    private lateinit var notificationManager: NotificationManager

    private lateinit var fileObserver: FileObserver

    /**
     * Public id for new-status notifications. It differs from serviceNotificationId, so posting
     * one never replaces the ongoing service notification.
     */
    val statusNotificationId: Int = 8008135
    /**
     * Channel for new-status alerts, created with high importance. The service channel below uses
     * default importance.
     */
    private val newStatusChannelId: String =
        "com.zentazo.a1statussaver.ObserveFile.NewStatusAvailable"
    lateinit var newStatusNotificationBuilder: NotificationCompat.Builder
    private val serviceNotificationId: Int = 80085
    private val serviceChannelId: String =
        "com.zentazo.a1statussaver.ObserveFile.FileObserverService"

    /**
     * Relative to the external storage public root and tried in this order in onStartCommand.
     */
    private val whatsAppStatusPath: String = "WhatsApp/Media/.Statuses"
    private val whatsAppBusinessStatusPath:String = "WhatsApp Business/Media/.Statuses"
    private val gbWhatsAppStatusPath:String = "GB WhatsApp/Media/.Statuses"
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Builds a new main-looper Handler on each call and queues the runnable there. It returns
     * false when the post is refused, as when the main looper is quitting.
     */
    fun postOnMainThread(runnable: Runnable): Boolean {
        return Handler(Looper.getMainLooper()).post(runnable)
    }

    override fun onDestroy() {
        super.onDestroy()
        // no observer exists when the service stopped itself without a status folder
        if (::fileObserver.isInitialized) fileObserver.stopWatching()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            if (intent.action != null) {
                // Stop requests come from the turn-off action on the service notification. They
                // return before any setup, so a stop creates no channels and no observer.
                // START_NOT_STICKY asks the system not to recreate the service for this start.
                if (intent.action == "stop_file_observer_service") {
                    // stop the service
                    stopForeground(true)
                    stopSelf()
                    return START_NOT_STICKY
                }
            }
        }
        notificationManagerCompat = NotificationManagerCompat.from(this)
        // notificationManager is only assigned on Android O and later, and it is only read inside
        // blocks guarded by the same version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager =
                this.getSystemService(NotificationManager::class.java)
        }
        // Start the service as a foreground service
        // create open app intent
        val openAppIntent = Intent(this, MainActivity::class.java)
        // Request code 1 keeps this activity PendingIntent apart from the new-status one, which
        // uses 4.
        val openAppPendingIntent: PendingIntent =
            PendingIntent.getActivity(this, 1, openAppIntent, 0)

        // Create notification channel for the foreground service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // configure the notification channel
            val notificationChannelName = getString(R.string.app_name)
            val notificationChannelDescription = getString(R.string.new_status_be_notified)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(serviceChannelId, notificationChannelName, importance)
            channel.description = notificationChannelDescription

            notificationManager =
                this.getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(channel)
        }
        // 1 create a the stop service intent
        val stopServiceIntent = Intent(this, WhatsAppStatusFileObserverService::class.java).apply {
            action = "stop_file_observer_service"
        }
        // This flag is written on every non-stop start, before the folder check. It therefore
        // stays true even when the service then stops for lack of a status folder.
        PrefsManager.getInstance(this).also {
            it.prefStore.putBoolean(
                "OBSERVE_WHATSAPP_DIRECTORY_SERVICE_TINY_DB_KEY",
                true
            )
        }
        // Tapping the turn-off action restarts this service with the stop action, which
        // onStartCommand handles first.
        val stopServicePendingIntent =
            PendingIntent.getService(this, 0, stopServiceIntent, 0)

        // 2 create foreground service notification
        val notificationTitle = getString(R.string.app_name)
        val notification: Notification =
            NotificationCompat.Builder(this, serviceChannelId).apply {
                setContentTitle(notificationTitle)
                setContentText(getString(R.string.new_status_be_notified))
                priority = NotificationCompat.PRIORITY_MAX
                setContentIntent(openAppPendingIntent)
                setAutoCancel(true)


                // small icon on versions above Lollipop
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    setSmallIcon(R.drawable.ic_notification)
                }

                addAction(R.drawable.ic_stop, getString(R.string.turn_off), stopServicePendingIntent)
                setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.a1_ss_logo))
            }.build()
        // This runs before the folder check, so even a start that finds no folder enters the
        // foreground first. Callers using startForegroundService, such as the boot receiver,
        // require the service to do this promptly.
        startForeground(serviceNotificationId, notification)

        // 3 configure the notification for the new status available
        // set up the the intent for the notification
        val newStatusAppIntent = Intent(this, MainActivity::class.java)
        // Opening from a new-status alert clears the app's existing task and starts MainActivity
        // fresh.
        newStatusAppIntent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        val newStatusPendingIntent: PendingIntent =
            PendingIntent.getActivity(this, 4, newStatusAppIntent, 0)

        // create the notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // configure the notification channel
            val notificationChannelName = getString(R.string.app_name)
            val notificationChannelDescription = getString(R.string.new_status_available)
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel =
                NotificationChannel(newStatusChannelId, notificationChannelName, importance)
            channel.description = notificationChannelDescription

            // This reuses the manager assigned in the service channel block above.
            notificationManager.createNotificationChannel(channel)
        }
        // create the notification
        newStatusNotificationBuilder = NotificationCompat.Builder(this, newStatusChannelId).apply {
            setContentTitle(notificationTitle)
            setContentText(getString(R.string.new_status_available))
            priority = NotificationCompat.PRIORITY_HIGH
            setContentIntent(newStatusPendingIntent)
            setAutoCancel(true)
            // alert only once while the notification is shown
            setOnlyAlertOnce(true)


            // small icon on versions above Lollipop
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                setSmallIcon(R.drawable.ic_notification)
            }
        }

        Log.d(logTag, "startWatching")
        // prefer stock WhatsApp, then WhatsApp Business, then GB WhatsApp
        val whatsappMediaFolder: File = Environment.getExternalStoragePublicDirectory(whatsAppStatusPath)
        val whatsAppBusinessMediaFolder:File = Environment.getExternalStoragePublicDirectory(whatsAppBusinessStatusPath)
        val gbWhatsAppFolder:File = Environment.getExternalStoragePublicDirectory(
            gbWhatsAppStatusPath
        )
        // the observer keeps a shared reference to the watched path
        val path = Ref.ObjectRef<String>()
        // For example, if both the WhatsApp and WhatsApp Business folders exist, the stock
        // WhatsApp path is chosen, and the others are never watched on this start.
        path.element = when{
            whatsappMediaFolder.exists() -> {
                whatsappMediaFolder.absolutePath
            }
            whatsAppBusinessMediaFolder.exists() -> {
                whatsAppBusinessMediaFolder.absolutePath
            }
            gbWhatsAppFolder.exists() ->{
                gbWhatsAppFolder.absolutePath
            }else ->{
                stopSelf()
                return START_STICKY
            }
        }
        // a repeated start replaces the earlier observer
        if (::fileObserver.isInitialized) fileObserver.stopWatching()
        // ALL_EVENTS passes the full FileObserver event mask. The observer gets both the reference
        // and its current value.
        fileObserver = StatusFileObserver(
            this, path,
            path.element, FileObserver.ALL_EVENTS
        )
        fileObserver.startWatching()

        // If the process is killed, the system recreates the service and calls onStartCommand with
        // a null intent. That skips the stop check and runs the whole setup again.
        return START_STICKY
    }
}
