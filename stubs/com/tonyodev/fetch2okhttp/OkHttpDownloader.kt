// Stand-in for Fetch's OkHttp downloader (com.tonyodev.fetch2okhttp.OkHttpDownloader), written from
// its callers: holds the OkHttpClient that downloads go through.
package com.tonyodev.fetch2okhttp

import okhttp3.OkHttpClient

class OkHttpDownloader(val client: OkHttpClient)
