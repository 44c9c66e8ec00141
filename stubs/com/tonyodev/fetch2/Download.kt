// Stand-in for Fetch's view of one download (com.tonyodev.fetch2.Download), written from its callers.
package com.tonyodev.fetch2

interface Download {
    val id: Int
    val url: String
    /** Path of the file written to. */
    val file: String
    /** Bytes written so far. */
    val downloaded: Long
    /** Content length in bytes, -1 while unknown. */
    val total: Long
    /** 0..100, or -1 while the total is unknown. */
    val progress: Int
    val error: Error
}
