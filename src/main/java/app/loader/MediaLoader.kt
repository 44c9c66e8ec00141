package app.loader

import android.content.Context
import android.os.Bundle
import app.model.MediaItem
import java.util.ArrayList

/**
 * The args Bundle is optional and may be null.
 */
class MediaLoader(context: Context, private val args: Bundle?) : k.p.b.a<ArrayList<MediaItem>>(context) {
    override fun c() {
        b()
    }
}
