/*
 * Copies the given text to the clipboard as a plain-text clip when its view is tapped. It then
 * shows a success toast with the platform's "Copy" string and dismisses the snackbar passed in.
 */
package app.listeners

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.Toast
import com.zentazo.a1statussaver.Activities.MainActivity
import com.google.android.material.snackbar.Snackbar
import es.dmoral.toasty.Toasty

class CopyClickListener(private val activity: MainActivity, private val text: String,
                        private val snackbar: Snackbar
) : View.OnClickListener {


    override fun onClick(view: View?) {
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("label", text))
        Toasty.success(activity, activity.getString(android.R.string.copy), Toast.LENGTH_LONG).show()
        snackbar.dismiss()
    }
}
