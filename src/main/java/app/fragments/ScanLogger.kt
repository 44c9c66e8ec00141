/*
 * Writes each finished media scan's path and resulting content URI to the debug log.
 */
package app.fragments

import android.media.MediaScannerConnection
import android.net.Uri
import android.util.Log

object ScanLogger : MediaScannerConnection.OnScanCompletedListener {
    override fun onScanCompleted(path: String?, uri: Uri?) {
        Log.d("BaseWhatsAppFragment", "Scanned: $path\n Uri: $uri")
    }
}
