package app.download

import android.media.MediaScannerConnection
import com.zentazo.a1statussaver.InstaSaveService
import com.zentazo.a1statussaver.R

/**
 * Each callback updates or removes the single notification keyed by downloadId, so one instance of
 * this listener serves one download.
 */
class DownloadListener(
    private val service: InstaSaveService,
    private val downloadId: Int,
    private val notification: k.i.e.h
) : c.h.a.h {

    /**
     * Logged as onQueued; it only shows the download-started toast.
     */
    override fun a(download: c.h.a.a, waitingOnNetwork: Boolean) {
        InstaSaveService.logString(service, "FetchListener. onQueued")
        l.a.a.d.b(
            service.applicationContext,
            service.getString(R.string.download_started), 0
        ).show()
    }

    /**
     * The casts in this class assume every download is a c.h.a.p.g; any other type throws
     * ClassCastException.
     */
    override fun b(download: c.h.a.a) {
        InstaSaveService.logString(service, "FetchListener. onResumed")
        // Resume and pause re-post the notification with the download's current c() value and true
        // as the last argument. onProgress passes false instead.
        notification.a(100, (download as c.h.a.p.g).c(), true)

        InstaSaveService.getDownloadProgressNotificationManager(service).a(downloadId, notification.a())
    }

    /**
     * Removed, deleted, error, cancelled and completed all drop the progress notification, so none
     * of them leaves a stale bar.
     */
    override fun c(download: c.h.a.a) {
        InstaSaveService.logString(service, "FetchListener. onRemoved")

        //Remove progress indicator notification
        InstaSaveService.getDownloadProgressNotificationManager(service).a(downloadId)
    }

    override fun d(download: c.h.a.a) {
        InstaSaveService.logString(service, "FetchListener. onAdded")
    }

    override fun e(download: c.h.a.a) {
        InstaSaveService.logString(service, "FetchListener. onDeleted")

        //Remove progress indicator notification
        InstaSaveService.getDownloadProgressNotificationManager(service).a(downloadId)
    }

    override fun f(download: c.h.a.a) {
        InstaSaveService.logString(service, "FetchListener. onPaused")
        notification.a(
            100,
            (download as c.h.a.p.g).c(), true
        )
        InstaSaveService.getDownloadProgressNotificationManager(service).a(downloadId, notification.a())
    }

    override fun g(download: c.h.a.a) {
        InstaSaveService.logString(service, "FetchListener. onWaitingNetwork")
    }

    override fun h(download: c.h.a.a) {
        InstaSaveService.logString(service, "FetchListener. onCompleted")
        l.a.a.d.c(
            service.applicationContext,
            service.getString(R.string.download_complete), 0
        ).show()

        // The field e is used as a file path, both for the completion message and for the media
        // scan.
        val downloadInfo = download as c.h.a.p.g
        InstaSaveService.logString(service, downloadInfo.e)

        service.showDownloadComplete(downloadInfo.e)
        //Remove progress indicator notification
        InstaSaveService.getDownloadProgressNotificationManager(service).a(downloadId)

        //Trigger Media Scanner
        MediaScannerConnection.scanFile(
            service, arrayOf(downloadInfo.e),
            null, ScanListener
        )
    }

    override fun a(download: c.h.a.a, error: c.h.a.d, throwable: Throwable?) {
        InstaSaveService.logString(
            service,
            "FetchListener. onError. Error = $error, Download = $download"
        )
        //Remove progress indicator notification
        InstaSaveService.getDownloadProgressNotificationManager(service).a(downloadId)
        // Only the error field d_3 is logged here; the throwable is not.
        InstaSaveService.logString(service, (download as c.h.a.p.g).d_3)
        l.a.a.d.a(
            service.applicationContext,
            "Download Error", 0
        ).show()
    }

    override fun a(
        download: c.h.a.a,
        downloadBlock: c.h.b.c_2,
        totalBlocks: Int
    ) {
        InstaSaveService.logString(service, "FetchListener. onDownloadBlockUpdated")
    }

    override fun a(
        download: c.h.a.a,
        downloadBlocks: List<c.h.b.c_2>,
        totalBlocks: Int
    ) {
        InstaSaveService.logString(service, "FetchListener. onStarted")
        // Started always posts 0, whatever progress the download already reports.
        notification.a(100, 0, true)

        InstaSaveService.getDownloadProgressNotificationManager(service).a(
            downloadId, notification.a()
        )
    }

    override fun a(
        download: c.h.a.a,
        etaInMilliSeconds: Long,
        downloadedBytesPerSecond: Long
    ) {
        // total is read only for the log line; the notification uses c().
        val total = (download as c.h.a.p.g).j
        val progress = download.c()
        InstaSaveService.logString(service, "FetchListener. onProgress. Total = $total. Progress = $progress")

        notification.a(100, progress, false)
        InstaSaveService.getDownloadProgressNotificationManager(service).a(downloadId, notification.a())
    }

    override fun a(download: c.h.a.a) {
        InstaSaveService.logString(service, "FetchListener. onCancelled")
        InstaSaveService.getDownloadProgressNotificationManager(service).a(downloadId)
    }

}
