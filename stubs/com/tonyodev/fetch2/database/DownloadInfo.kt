// Stand-in for Fetch's download record (com.tonyodev.fetch2.database.DownloadInfo), written from its
// callers: the Download that listeners receive.
package com.tonyodev.fetch2.database

import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Error

data class DownloadInfo(
    override val id: Int,
    override val url: String,
    override val file: String,
    override var downloaded: Long = 0L,
    override var total: Long = -1L,
    override var error: Error = Error.NONE
) : Download {
    override val progress: Int
        get() = if (total > 0) (downloaded * 100 / total).toInt() else -1
}
