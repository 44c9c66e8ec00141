// Stand-in for Fetch's downloader (com.tonyodev.fetch2.Fetch), written from its callers: downloads each
// request's URL through the configured OkHttpClient on a fixed thread pool and tells the listeners on
// the main thread. No caching, no resume.
package com.tonyodev.fetch2

import android.os.Handler
import android.os.Looper
import com.tonyodev.fetch2.database.DownloadInfo
import com.tonyodev.fetch2core.DownloadBlock
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

interface Fetch {
    fun addListener(listener: FetchListener): Fetch
    fun enqueue(request: Request): Fetch
    fun close()

    companion object Impl {
        fun getInstance(fetchConfiguration: FetchConfiguration): Fetch = FetchImpl(fetchConfiguration)
    }
}

private class FetchImpl(private val configuration: FetchConfiguration) : Fetch {
    private val executor = Executors.newFixedThreadPool(configuration.downloadConcurrentLimit)
    private val mainHandler = Handler(Looper.getMainLooper())
    private val listeners = CopyOnWriteArrayList<FetchListener>()
    private val nextId = AtomicInteger(1)

    override fun addListener(listener: FetchListener): Fetch {
        listeners.add(listener)
        return this
    }

    override fun enqueue(request: Request): Fetch {
        // After close(), an enqueue is dropped with no listener call, while Fetch throws.
        if (executor.isShutdown) return this
        // Ids count up from 1 for each instance, while Fetch derives a request's id from its URL
        // and file.
        val info = DownloadInfo(nextId.getAndIncrement(), request.url, request.file)
        report(info) { listener, download -> listener.onAdded(download) }
        report(info) { listener, download -> listener.onQueued(download, false) }
        executor.execute { download(request, info) }
        return this
    }

    override fun close() {
        executor.shutdown()
    }

    /** Hands the listeners, on the main thread, a copy of the download as it is now. */
    private fun report(info: DownloadInfo, call: (FetchListener, Download) -> Unit) {
        val snapshot = info.copy()
        mainHandler.post { listeners.forEach { call(it, snapshot) } }
    }

    private fun download(request: Request, info: DownloadInfo) {
        val file = File(request.file)
        val startTime = System.currentTimeMillis()
        try {
            val httpRequest = okhttp3.Request.Builder().url(request.url)
            request.headers.forEach { (name, value) -> httpRequest.addHeader(name, value) }
            configuration.httpDownloader.client.newCall(httpRequest.build()).execute().use { response ->
                val body = response.body()
                if (!response.isSuccessful || body == null) {
                    fail(info, Error.REQUEST_NOT_SUCCESSFUL, null)
                    return
                }
                info.total = body.contentLength()
                val block = DownloadBlock(info.id, 0, 0L, info.total, 0L)
                report(info) { listener, download -> listener.onStarted(download, listOf(block), 1) }

                file.parentFile?.mkdirs()
                var reportedProgress = -2
                body.byteStream().use { input ->
                    FileOutputStream(file).use { output ->
                        val buffer = ByteArray(8192)
                        while (true) {
                            val read = input.read(buffer)
                            if (read == -1) break
                            output.write(buffer, 0, read)
                            info.downloaded += read
                            // Progress is reported on each whole-percent change, not on Fetch's
                            // timed reporting interval. While the length is unknown, progress
                            // stays -1, so it is reported once, at the first read.
                            if (info.progress != reportedProgress) {
                                reportedProgress = info.progress
                                reportProgress(info, startTime)
                            }
                        }
                    }
                }
                // An unknown length becomes the length read, so the download ends at 100.
                if (info.total < 0) info.total = info.downloaded
                if (info.progress != reportedProgress) reportProgress(info, startTime)
                report(info) { listener, download -> listener.onCompleted(download) }
            }
        } catch (e: IOException) {
            // No resume: a partly written file is not kept.
            file.delete()
            fail(info, Error.UNKNOWN_IO_ERROR, e)
        }
    }

    private fun reportProgress(info: DownloadInfo, startTime: Long) {
        val elapsed = maxOf(1L, System.currentTimeMillis() - startTime)
        val bytesPerSecond = info.downloaded * 1000 / elapsed
        val eta = if (info.total > 0 && bytesPerSecond > 0) {
            (info.total - info.downloaded) * 1000 / bytesPerSecond
        } else {
            -1L
        }
        report(info) { listener, download -> listener.onProgress(download, eta, bytesPerSecond) }
    }

    private fun fail(info: DownloadInfo, error: Error, throwable: Throwable?) {
        info.error = error
        report(info) { listener, download -> listener.onError(download, error, throwable) }
    }
}
