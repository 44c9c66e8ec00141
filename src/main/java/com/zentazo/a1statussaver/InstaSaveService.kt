/*
 * Runs a foreground service that listens to the clipboard, takes download links through the
 * DownloadCallback method onLinkReady, and queues them with Fetch into a folder in public external
 * storage, then posts a completion notification with Open and Share actions. onStartCommand must
 * run before any link arrives, because it builds the Fetch instance, the progress notification
 * manager, the foreground notification and the clipboard watcher that reports links. A start
 * intent carrying the "stop InstaSave" action takes a separate path that ends the service and
 * rebroadcasts that action locally. A file that already exists and is at least 6 KB skips the
 * download and goes straight to showDownloadComplete.
 */
package com.zentazo.a1statussaver

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.IBinder
import android.os.StrictMode
import android.provider.MediaStore
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.download.ClipboardWatcher
import app.download.DownloadCallback
import app.download.DownloadListener
import com.zentazo.a1statussaver.Activities.MainActivity
import com.tonyodev.fetch2.Fetch
import com.tonyodev.fetch2.FetchConfiguration
import com.tonyodev.fetch2.NetworkType
import com.tonyodev.fetch2.Priority
import com.tonyodev.fetch2.Request
import com.tonyodev.fetch2okhttp.OkHttpDownloader
import java.io.File
import java.util.Date
import okhttp3.OkHttpClient

class InstaSaveService : android.app.Service(), DownloadCallback {
    /**
     * Source of progress notification ids, one per queued link. It is passed to DownloadListener
     * as downloadId, starting at 5000 and rising by one for each link.
     */
    private var notificationIdCounter = 5000

    /**
     * Assigned on each normal start in onStartCommand, so using it in onLinkReady before that
     * throws UninitializedPropertyAccessException.
     */
    lateinit var fetch: Fetch
    lateinit var fetchConfiguration: FetchConfiguration
    /**
     * Also set in onStartCommand. The companion getter reads it, so it must not be read before the
     * service has started.
     */
    lateinit var downloadProgressNotificationManager: NotificationManagerCompat
    private val downloadCompleteChannelId =
        "com.zentazo.a1statussaver.aplus_downloade.download_complete"

    private val downloadProgressChannelId =
        "com.zentazo.a1statussaver.aplus_downloader.download_progress"

    /**
     * Resolved once when the service object is built. It is the base of every save path and of the
     * containment check in isInsideDownloadDirectory.
     */
    private val downloadDirectory =
        Environment.getExternalStoragePublicDirectory(MainActivity.folderName).path

    lateinit var okHttpClient: OkHttpClient

    /**
     * Null until the first normal start. It is kept so a later start or onDestroy can unregister
     * the same listener object.
     */
    private var clipboardWatcher: ClipboardWatcher? = null

    private val logTag = "InstaSaveService"

    /**
     * isRunning is set true on each normal start and false when the stop action arrives. onDestroy
     * leaves it unchanged.
     */
    companion object ServiceState {
        var isRunning: Boolean = false
        /**
         * Tags the message with the instance's logTag. A null message is logged as the text
         * "null".
         */
        fun logString(instance: InstaSaveService, logMessage: String?) {
            Log.d(instance.logTag, logMessage.toString())
        }

        fun getDownloadProgressNotificationManager(instance: InstaSaveService) =
            instance.downloadProgressNotificationManager
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        // A stop action that reaches a new instance ends it before fetch is made
        if (::fetch.isInitialized) fetch.close()
        clipboardWatcher?.let {
            (getSystemService(CLIPBOARD_SERVICE) as ClipboardManager).removePrimaryClipChangedListener(it)
        }
    }

    /**
     * A normal start rebuilds the HTTP client and the Fetch configuration, reassigns fetch, posts
     * the foreground notification and re-registers the clipboard watcher. START_STICKY lets the
     * system restart the service with a null intent, and that intent takes this setup path.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        //stop service
        if (intent != null && intent.action != null && intent.action == "stop InstaSave") {
            logString(this, "JobIntentService Stopped")
            ServiceState.isRunning = false

            stopForeground(true) //true will remove notification
            stopSelf()
            // The same action string is broadcast in-process so local receivers learn that the
            // downloader was turned off.
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this)
                .sendBroadcast(Intent("stop InstaSave"))
            return Service.START_NOT_STICKY
        }

        downloadProgressNotificationManager = NotificationManagerCompat.from(this)

        //initialize client for fetch
        okHttpClient = OkHttpClient.Builder().build()

        //initialize fetch
        fetchConfiguration = FetchConfiguration.Builder(this)
            .setDownloadConcurrentLimit(5)
            .setHttpDownloader(OkHttpDownloader(okHttpClient))
            .build()

        // Up to 5 downloads run at once, all through the OkHttp client built just above.
        fetch = Fetch.Impl.getInstance(fetchConfiguration)

        ServiceState.isRunning = true

        val stopIntent = Intent(this, InstaSaveService::class.java)
        stopIntent.action = "stop InstaSave"
        val pendingStopIntent = PendingIntent.getService(this, 0, stopIntent, 0)

        val notificationIntent = Intent(this, MainActivity::class.java)
        notificationIntent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        val openActivityIntent = PendingIntent.getActivity(this, 1, notificationIntent, 0)

        // Notification channels exist only from API 26. Creating a channel again with the same id
        // on a later start does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val description = getString(R.string.app_name)
            val channel = NotificationChannel(
                "com.zentazo.a1statussaver.aplus.downloader",
                "Insta Saver",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            channel.description = description
            getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }

        // The channel id matches the one created above, so on API 26+ this notification posts to
        // that channel.
        val notification = NotificationCompat.Builder(this, "com.zentazo.a1statussaver.aplus.downloader")
            .setContentTitle(getString(R.string.downloader_on))
            .setContentText(getString(R.string.copy_link_begin_download))
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setContentIntent(openActivityIntent)
            .setAutoCancel(true)
            .addAction(R.drawable.ic_stop, getString(R.string.turn_off), pendingStopIntent)

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            notification.setSmallIcon(R.drawable.ic_notification)
        }

        notification.setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.ic_status))
        // The service promotes itself to the foreground under fixed id 100. stopForeground(true)
        // in the stop branch removes this notification.
        startForeground(100, notification.build())

        //_________Clip Board Detector
        logString(this, "Started ClipBoard Listener")
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        // Each clipboard change is handed to ClipboardWatcher, which reports links back through
        // onLinkReady. A repeated start replaces the earlier watcher.
        clipboardWatcher?.let { clipboard.removePrimaryClipChangedListener(it) }
        clipboardWatcher = ClipboardWatcher(this, clipboard).also {
            clipboard.addPrimaryClipChangedListener(it)
        }

        return START_STICKY
    }

    /**
     * An empty link is ignored. Otherwise the file name is joined to the download directory and
     * checked for containment, and an existing file over 5 KB is treated as done. Anything else is
     * queued with Fetch together with its own progress notification.
     */
    override fun onLinkReady(downloadLink: String, fileName: String) {
        logString(this, "DownloadLink : $downloadLink, fileName : $fileName")

        if (downloadLink.isNotEmpty()) {
            val saveFileLocation = "${this.downloadDirectory}/$fileName"

            val fileToDownloadTo = File(saveFileLocation)

            // A name such as "../x.jpg" resolves outside the folder, so it is logged and dropped
            // before anything is written.
            if (!isInsideDownloadDirectory(fileToDownloadTo)) {
                logString(this, "Rejected file name outside download directory : $fileName")
                return
            }

            // The integer division sets the threshold at 6144 bytes. A 6143-byte file gives 5, is
            // not greater than 5, and is downloaded again, while a 6144-byte file gives 6 and only
            // gets the completion notification.
            if (fileToDownloadTo.exists() && (fileToDownloadTo.length() / 1024) > 5) {
                showDownloadComplete(saveFileLocation)
                return
            }

            //ADDING NEW ITEM TO QUEUE
            val request = Request(downloadLink, saveFileLocation)
            request.priority = Priority.HIGH
            request.networkType = NetworkType.ALL
            request.addHeader("clientKey", "YOUR_CLIENT_KEY")

            // Post-increment, so the first link gets 5000 and the next gets 5001.
            var progressNotificationId = (notificationIdCounter++)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    downloadProgressChannelId,
                    getString(R.string.download_in_progress),
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                channel.description = getString(R.string.download_progress_notification)
                getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
            }

            var notification = NotificationCompat.Builder(this@InstaSaveService, downloadProgressChannelId)
            notification.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("${getString(R.string.download_in_progress)} | $fileName")
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(false)
                .setOnlyAlertOnce(true)

            // The listener receives the service, this link's notification id and the progress
            // builder, and is registered on the shared fetch before the request is enqueued.
            var listener =
                DownloadListener(this@InstaSaveService, downloadId = progressNotificationId, notification)
            fetch.addListener(listener)
            fetch.enqueue(request)
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The added separator stops
     * a sibling folder such as "/base2/a.jpg" from matching "/base", and the base folder itself
     * does not pass.
     */
    private fun isInsideDownloadDirectory(file: File): Boolean {
        val basePath = File(downloadDirectory).canonicalPath
        val filePath = file.canonicalPath
        return filePath.startsWith(basePath + File.separator)
    }

    fun showDownloadComplete(filePath: String) {
        val uri = Uri.parse("file:///$filePath")

        // allows file:// URIs to be handed to other apps without a FileUriExposedException
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // The method is looked up by reflection. If the lookup or the call fails, the
                // stack trace is printed and the notification is still built.
                val m = StrictMode::class.java.getMethod("disableDeathOnFileUriExposure")
                m.invoke(null)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // "Open" uses request code 0 and differs per file by its data URI. "Share" differs only by
        // extras, so its request code comes from the file path: earlier completions keep their own
        // Share, and FLAG_CANCEL_CURRENT replaces only an earlier intent for this same file.
        val openActivityIntent = PendingIntent.getActivity(
            this, 0, Intent().apply {
                action = Intent.ACTION_VIEW
                setDataAndType(Uri.fromFile(File(filePath)), "image/*")
            }, PendingIntent.FLAG_CANCEL_CURRENT
        )

        val shareActivityIntent = PendingIntent.getActivity(
            this, filePath.hashCode(),
            Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_STREAM, uri)
                type = "image/*"
                putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
                putExtra(Intent.EXTRA_TEXT, getString(R.string.wateramark_text))
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }, PendingIntent.FLAG_CANCEL_CURRENT
        )

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                downloadCompleteChannelId,
                getString(R.string.download_complete),
                NotificationManager.IMPORTANCE_DEFAULT
            )
            channel.description = getString(R.string.download_complete_desc)
            channel.enableLights(true)
            channel.enableVibration(true)
            getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }

        // Takes the sixth "/"-separated segment. For "/storage/emulated/0/Folder/a.jpg" the split
        // gives "", "storage", "emulated", "0", "Folder", "a.jpg", so index 5 is "a.jpg". A path
        // with fewer segments throws IndexOutOfBoundsException.
        val fileName = filePath.split("/")[5]
        // A name ending in the video extension gets a frame thumbnail read from the file path. Any
        // other name is decoded as a full bitmap through the content resolver.
        val icon = if (fileName.endsWith(MainActivity.VIDEO_EXTENSION)) {
            ThumbnailUtils.createVideoThumbnail(
                uri.path,
                MediaStore.Images.Thumbnails.MINI_KIND
            )
        } else {
            MediaStore.Images.Media.getBitmap(this.contentResolver, uri)
        }

        // This value only prefixes the notification title. The intents above keep their own types.
        val mimeType = if (fileName.endsWith(MainActivity.VIDEO_EXTENSION)) {
            "video/mp4"
        } else {
            "image/jpg"
        }

        val nBuilder = NotificationCompat.Builder(this@InstaSaveService, downloadCompleteChannelId)
            .setStyle(
                NotificationCompat.BigPictureStyle().bigPicture(icon)
            )
            .setContentTitle("$mimeType ${getString(R.string.download_complete)}")
            .setContentText(fileName)
            .setSmallIcon(R.drawable.ic_notification)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(openActivityIntent)
            .setLights(Color.GREEN, 500, 1000)
            .setVibrate(longArrayOf(500, 1000))
            .setAutoCancel(false)
            .addAction(R.drawable.ic_share, getString(R.string.share), shareActivityIntent)
            .addAction(R.drawable.ic_open, getString(R.string.open), openActivityIntent)
            .setLargeIcon(icon)

        //show complete notification
        val notificationManager = NotificationManagerCompat.from(this)
        // Uses whole seconds, reduced modulo Int.MAX_VALUE so the value fits an Int. For example,
        // 2,147,483,650 seconds becomes 3. Two completions in the same second get the same id, and
        // the later notification replaces the earlier one.
        var notificationId = (Date().time / 1000L % Int.MAX_VALUE).toInt()

        // The value can only be negative if the clock reads before the epoch, and negating it then
        // gives a positive id.
        if (notificationId < 0) {
            notificationId =
                (notificationId * (-1))//notification ID is -ve, so make the notification ID +ve
        }

        notificationManager.notify(notificationId, nBuilder.build())
    }


}
