// Stand-in for Fetch's download error kinds (com.tonyodev.fetch2.Error), written from its callers.
package com.tonyodev.fetch2

/**
 * Only three of Fetch's error kinds.
 */
enum class Error {
    /** No error. */
    NONE,
    /** The server answered with a status outside 200..299. */
    REQUEST_NOT_SUCCESSFUL,
    /** Connecting, reading or writing the file failed. */
    UNKNOWN_IO_ERROR
}
