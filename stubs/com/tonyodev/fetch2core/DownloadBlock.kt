// Stand-in for Fetch's download block (com.tonyodev.fetch2core.DownloadBlock), written from its
// callers: the stand-in downloads each file as one block.
package com.tonyodev.fetch2core

data class DownloadBlock(
    val downloadId: Int,
    val blockPosition: Int,
    val startByte: Long,
    val endByte: Long,
    val downloadedBytes: Long
)
