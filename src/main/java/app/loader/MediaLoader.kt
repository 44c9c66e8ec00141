/*
 * Loads the files of a public external storage folder as MediaItems on a background thread.
 * onStartLoading forces a fresh load each time it starts.
 */
package app.loader

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import androidx.loader.content.AsyncTaskLoader
import app.model.MediaItem
import java.util.ArrayList

class MediaLoader(context: Context, private val args: Bundle?) : AsyncTaskLoader<ArrayList<MediaItem>>(context) {
    override fun onStartLoading() {
        forceLoad()
    }

    /**
     * The files of the folder under "file.path.key", newest first, each with its index as id.
     */
    override fun loadInBackground(): ArrayList<MediaItem> {
        val items = ArrayList<MediaItem>()
        // A missing path argument, or a folder that listFiles cannot read and so returns null for,
        // gives an empty list. The filter excludes subfolders.
        val path = args?.getString("file.path.key") ?: return items
        val files = Environment.getExternalStoragePublicDirectory(path).listFiles { file -> file.isFile } ?: return items
        files.sortWith(FileTimeComparator())
        // Ids are positions after sorting, so the newest file gets 0.
        files.forEachIndexed { id, file -> items.add(MediaItem(Uri.fromFile(file), id)) }
        return items
    }
}
