package app.actions

import android.net.Uri

/**
 * What a downloads row asks of its host: share a file, or open the Instagram post it came from.
 */
interface ActionHost {
    fun shareMedia(fileUri: Uri)

    fun openInstagramLink(filePath: String)
}
