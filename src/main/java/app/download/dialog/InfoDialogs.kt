/*
 * Builds a plain alert from values kept in the fragment's arguments, so the title, message and
 * cancel flag survive the fragment being recreated.
 */
package app.download.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/**
 * A dialog with a title, a message and an OK button; the flag says whether back or a tap outside
 * may close it.
 */
class InfoDialogs : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = arguments!!
        // This is set on the fragment, which passes it to the dialog it shows; false blocks both
        // back and a tap outside.
        isCancelable = args.getBoolean("cancelable")
        return AlertDialog.Builder(activity)
            .setTitle(args.getString("title"))
            .setMessage(args.getString("message"))
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }

    companion object {
        fun newInstance(title: String, message: String, cancelable: Boolean) = InfoDialogs().apply {
            arguments = Bundle().apply {
                putString("title", title)
                putString("message", message)
                putBoolean("cancelable", cancelable)
            }
        }
    }
}
