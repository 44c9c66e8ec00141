package app.adapter

import android.view.View

import androidx.appcompat.app.AlertDialog

/**
 * Helper class, used as an on click handler for the cancel button in the alert dialog,
 * also receives a dialog and a secondary listener as parameters
 */
class DialogCancelListener(private val listener: Runnable?, private val dialog: AlertDialog) : View.OnClickListener {
    /**
     * The optional action runs before the dialog closes; with null, only the dismiss happens.
     */
    override fun onClick(view: View?) {
        if (listener != null) {
            listener.run()
        }
        dialog.dismiss()
    }
}
