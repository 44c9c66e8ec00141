/*
 * Logs the path and content URI the media scanner reports for each scanned file.
 */
package app.download

import android.media.MediaScannerConnection
import android.net.Uri
import android.util.Log

object ScanListener : MediaScannerConnection.OnScanCompletedListener {
    override fun onScanCompleted(path: String?, uri: Uri?) {
        Log.d("BaseWhatsAppFragment", "Scanned: $path\n Uri: $uri")
    }
}
