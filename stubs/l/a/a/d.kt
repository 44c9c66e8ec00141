// Stand-in for the coloured-toast helper (l.a.a.d), written from its callers: a error, b info,
// c success. Each returns a plain Toast; the caller shows it. With targetSdk 34 a text toast has no
// view to colour, so the kinds look the same and withIcon changes nothing.
package l.a.a

import android.content.Context
import android.widget.Toast

@Suppress("UNUSED_PARAMETER")
object d {
    fun a(context: Context, text: CharSequence, duration: Int, withIcon: Boolean = true): Toast =
        Toast.makeText(context, text, duration)

    fun b(context: Context, text: CharSequence, duration: Int, withIcon: Boolean = true): Toast =
        Toast.makeText(context, text, duration)

    fun c(context: Context, text: CharSequence, duration: Int, withIcon: Boolean = true): Toast =
        Toast.makeText(context, text, duration)
}
