// Stand-in for Fetch's download request (com.tonyodev.fetch2.Request), written from its callers:
// the URL, the file path to write, and the headers sent with it. Priority and network type are
// kept but do not change how the stand-in downloads.
package com.tonyodev.fetch2

class Request(val url: String, val file: String) {
    var priority: Priority = Priority.NORMAL
    var networkType: NetworkType = NetworkType.ALL
    val headers = mutableMapOf<String, String>()

    fun addHeader(key: String, value: String) {
        headers[key] = value
    }
}
