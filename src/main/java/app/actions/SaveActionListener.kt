/*
 * Declares the callbacks a status row uses to hand its save and share work to the screen hosting
 * it.
 */
package app.actions

import android.net.Uri

/**
 * What a status row asks of its host: save several files, save one (returning the saved copy's
 * uri) and share one.
 */
interface SaveActionListener {
    fun onSaveRequested(uriList: List<Uri>)

    fun saveFile(filePath: String, mediaType: String, showPopUp: Boolean): Uri

    fun shareFile(key: Uri?, mediaType: String)
}
