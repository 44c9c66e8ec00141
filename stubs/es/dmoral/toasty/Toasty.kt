// Stand-in for the Toasty coloured-toast library (es.dmoral.toasty.Toasty), written from its
// callers: error, info and success. Each returns a plain Toast; the caller shows it. With
// targetSdk 34 a text toast has no view to colour, so the kinds look the same and withIcon changes
// nothing.
package es.dmoral.toasty

import android.content.Context
import android.widget.Toast

@Suppress("UNUSED_PARAMETER")
object Toasty {
    fun error(context: Context, text: CharSequence, duration: Int, withIcon: Boolean = true): Toast =
        Toast.makeText(context, text, duration)

    fun info(context: Context, text: CharSequence, duration: Int, withIcon: Boolean = true): Toast =
        Toast.makeText(context, text, duration)

    fun success(context: Context, text: CharSequence, duration: Int, withIcon: Boolean = true): Toast =
        Toast.makeText(context, text, duration)
}
