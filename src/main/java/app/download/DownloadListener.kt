/*
 * Mirrors Fetch events for one download into a progress notification with a fixed id, plus toasts
 * and log lines. Start, pause and resume post an indeterminate bar. Progress posts a determinate
 * one. Completion, removal, deletion, cancellation and errors cancel the notification. On
 * completion the file path also goes to the service and to a media scan reported to ScanListener.
 * The one builder is mutated on every event, so each post shows the most recent setProgress call.
 */
package app.download

import android.media.MediaScannerConnection
import android.widget.Toast
import androidx.core.app.NotificationCompat
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Error
import com.tonyodev.fetch2.FetchListener
import com.tonyodev.fetch2.database.DownloadInfo
import com.tonyodev.fetch2core.DownloadBlock
import com.zentazo.a1statussaver.InstaSaveService
import com.zentazo.a1statussaver.R
import es.dmoral.toasty.Toasty

/**
 * downloadId is the notification id, not Fetch's download id, so every notify and cancel here
 * targets the same notification.
 */
class DownloadListener(
    private val service: InstaSaveService,
    private val downloadId: Int,
    private val notification: NotificationCompat.Builder
) : FetchListener {

    /**
     * Only a toast is shown here, because the progress notification first appears in onStarted.
     */
    override fun onQueued(download: Download, waitingOnNetwork: Boolean) {
        InstaSaveService.logString(service, "FetchListener. onQueued")
        Toasty.info(
            service.applicationContext,
            service.getString(R.string.download_started), Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * The casts in this class assume every download is a DownloadInfo; any other type throws
     * ClassCastException.
     */
    override fun onResumed(download: Download) {
        InstaSaveService.logString(service, "FetchListener. onResumed")
        // Resume and pause re-post the notification with the download's current progress value and true
        // as the last argument. onProgress passes false instead.
        notification.setProgress(100, (download as DownloadInfo).progress, true)

        // Notifying with the same id replaces the notification already shown.
        InstaSaveService.getDownloadProgressNotificationManager(service).notify(downloadId, notification.build())
    }

    /**
     * Removal, deletion, cancellation and errors all just cancel the same notification.
     */
    override fun onRemoved(download: Download) {
        InstaSaveService.logString(service, "FetchListener. onRemoved")

        //Remove progress indicator notification
        InstaSaveService.getDownloadProgressNotificationManager(service).cancel(downloadId)
    }

    override fun onAdded(download: Download) {
        InstaSaveService.logString(service, "FetchListener. onAdded")
    }

    override fun onDeleted(download: Download) {
        InstaSaveService.logString(service, "FetchListener. onDeleted")

        //Remove progress indicator notification
        InstaSaveService.getDownloadProgressNotificationManager(service).cancel(downloadId)
    }

    /**
     * Mirrors onResumed, with the bar set to indeterminate while paused.
     */
    override fun onPaused(download: Download) {
        InstaSaveService.logString(service, "FetchListener. onPaused")
        notification.setProgress(
            100,
            (download as DownloadInfo).progress, true
        )
        InstaSaveService.getDownloadProgressNotificationManager(service).notify(downloadId, notification.build())
    }

    /**
     * Only logged, so the notification keeps whatever state it last showed.
     */
    override fun onWaitingNetwork(download: Download) {
        InstaSaveService.logString(service, "FetchListener. onWaitingNetwork")
    }

    /**
     * Toasts first, then hands the path to the service, cancels the notification, and finally asks
     * the media scanner to index the new file.
     */
    override fun onCompleted(download: Download) {
        InstaSaveService.logString(service, "FetchListener. onCompleted")
        Toasty.success(
            service.applicationContext,
            service.getString(R.string.download_complete), Toast.LENGTH_SHORT
        ).show()

        // The file field is used as a file path, both for the completion message and for the media
        // scan.
        val downloadInfo = download as DownloadInfo
        InstaSaveService.logString(service, downloadInfo.file)

        service.showDownloadComplete(downloadInfo.file)
        //Remove progress indicator notification
        InstaSaveService.getDownloadProgressNotificationManager(service).cancel(downloadId)

        //Trigger Media Scanner
        MediaScannerConnection.scanFile(
            service, arrayOf(downloadInfo.file),
            null, ScanListener
        )
    }

    override fun onError(download: Download, error: Error, throwable: Throwable?) {
        InstaSaveService.logString(
            service,
            "FetchListener. onError. Error = $error, Download = $download"
        )
        //Remove progress indicator notification
        InstaSaveService.getDownloadProgressNotificationManager(service).cancel(downloadId)
        // Only the error field is logged here; the throwable is not.
        InstaSaveService.logString(service, "${(download as DownloadInfo).error}")
        // The message here is a literal string, not a resource like the other toasts.
        Toasty.error(
            service.applicationContext,
            "Download Error", Toast.LENGTH_SHORT
        ).show()
    }

    override fun onDownloadBlockUpdated(
        download: Download,
        downloadBlock: DownloadBlock,
        totalBlocks: Int
    ) {
        InstaSaveService.logString(service, "FetchListener. onDownloadBlockUpdated")
    }

    override fun onStarted(
        download: Download,
        downloadBlocks: List<DownloadBlock>,
        totalBlocks: Int
    ) {
        InstaSaveService.logString(service, "FetchListener. onStarted")
        // The last argument true makes the bar indeterminate until the first progress event.
        notification.setProgress(100, 0, true)

        InstaSaveService.getDownloadProgressNotificationManager(service).notify(
            downloadId, notification.build()
        )
    }

    /**
     * With a maximum of 100, the progress value is drawn as a percentage, and false switches the
     * bar to determinate.
     */
    override fun onProgress(
        download: Download,
        etaInMilliSeconds: Long,
        downloadedBytesPerSecond: Long
    ) {
        // total is read only for the log line; the notification uses progress.
        val total = (download as DownloadInfo).total
        val progress = download.progress
        InstaSaveService.logString(service, "FetchListener. onProgress. Total = $total. Progress = $progress")

        notification.setProgress(100, progress, false)
        InstaSaveService.getDownloadProgressNotificationManager(service).notify(downloadId, notification.build())
    }

    override fun onCancelled(download: Download) {
        InstaSaveService.logString(service, "FetchListener. onCancelled")
        InstaSaveService.getDownloadProgressNotificationManager(service).cancel(downloadId)
    }

}
