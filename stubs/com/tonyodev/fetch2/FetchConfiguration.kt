// Stand-in for Fetch's configuration (com.tonyodev.fetch2.FetchConfiguration), written from its
// callers: how many downloads run at once and the OkHttpClient they go through.
package com.tonyodev.fetch2

import android.content.Context
import com.tonyodev.fetch2okhttp.OkHttpDownloader
import okhttp3.OkHttpClient

class FetchConfiguration private constructor(
    val appContext: Context,
    val downloadConcurrentLimit: Int,
    val httpDownloader: OkHttpDownloader
) {
    class Builder(context: Context) {
        private val appContext = context.applicationContext
        private var downloadConcurrentLimit = 1
        /**
         * Defaults to OkHttp, while Fetch defaults to its HttpURLConnection downloader.
         */
        private var httpDownloader = OkHttpDownloader(OkHttpClient())

        fun setDownloadConcurrentLimit(limit: Int): Builder {
            downloadConcurrentLimit = limit
            return this
        }

        fun setHttpDownloader(downloader: OkHttpDownloader): Builder {
            httpDownloader = downloader
            return this
        }

        fun build() = FetchConfiguration(appContext, downloadConcurrentLimit, httpDownloader)
    }
}
