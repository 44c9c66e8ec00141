/*
 * Pairs a file URI with an integer id. Equality needs both to match, and toString prints them
 * under the name MediaPOJO.
 */
package app.model

import android.net.Uri

data class MediaItem(
    val uri: Uri,
    val id: Int
) {

    override fun equals(other: Any?) = run {
        if (this === other) true else if (other !is MediaItem) false else
            if (uri != other.uri)
                false
            else
                id == other.id
    }

    override fun toString() = "MediaPOJO(uri=$uri, id=$id)"
}
