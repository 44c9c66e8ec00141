package app.adapter

import android.view.View
import android.widget.Button
import android.widget.CompoundButton

import app.download.ViewIds

/**
 * Helper class for listening to onCheckState changed events on the Checkbox, This hides the cancel button
 * while the check box is checked
 */
class DialogCheckListener(private val dialogView: View) : CompoundButton.OnCheckedChangeListener {
    /**
     * Cancel stays hidden while the box is checked, so a user opting out of the prompt can only
     * confirm the delete.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            val cancelButton: Button = dialogView.findViewById(ViewIds.cancel_button)
            cancelButton.visibility = View.GONE
        } else {
            val cancelButton: Button = dialogView.findViewById(ViewIds.cancel_button)
            cancelButton.visibility = View.VISIBLE
        }
    }
}
