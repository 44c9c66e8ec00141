/*
 * Names every state a download can hold, one constant per state.
 */
package app.download.core

/**
 * The states a download passes through, as DownloadStatusMap maps them.
 */
enum class DownloadStatus {
    NONE, QUEUED, DOWNLOADING, PAUSED, COMPLETED, CANCELLED, FAILED, REMOVED, DELETED, ADDED
}
