/*
 * Deletes the status file at one adapter position when run; only after a successful delete does it
 * show a success toast, drop that position from the shared selection state and notify the adapter.
 */
package app.adapter

import android.widget.Toast

import app.data.SelectionState

import com.zentazo.a1statussaver.R

import es.dmoral.toasty.Toasty
import java.io.File

class DeleteStatusTask internal constructor(private val adapter: WhatsAppAdapter, private val position: Int) : Runnable {
    override fun run() {
        val currentStatusItem = adapter.statusItems[position]
        val file = File(currentStatusItem.uri.path!!)

        // A failed delete returns false and does nothing: no toast, and the selection is
        // untouched.
        if (file.delete()) {
            showToast(adapter.context.getString(R.string.delete_success))
            SelectionState.getInstance().removeItem(position, adapter.mediaMode)
            adapter.notifyItemRemoved(position)
        }
    }

    private fun showToast(text: String) {
        Toasty.success(adapter.context, text, Toast.LENGTH_SHORT).show()
    }
}
