/*
 * Receives a media link and its file name once a page is parsed.
 */
package app.download

interface DownloadCallback {
    fun onLinkReady(downloadLink: String, fileName: String)
}
