/*
 * Handles the dialog's neutral and positive buttons by reading both text fields and passing them
 * to the dialog's current listener. Mode 0 asks for a generated link and mode 1 asks to open the
 * chat.
 */
package app.download.dialog

import android.content.DialogInterface
import com.google.android.material.textfield.TextInputEditText

class ChatButtonListener(
    private val mode: Int,
    private val dialog: ClickToChatDialog,
    private val phoneField: TextInputEditText?,
    private val messageField: TextInputEditText?
) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, which: Int) {

                // When a field or its text is null, toString on the null value gives the string
                // "null" rather than an empty string.
                val phoneNo = phoneField?.text.toString()
                val returnMsg = messageField?.text.toString()

                //Get hold of host(Activity)
                val listener = dialog.listener
                // A null listener means the host has detached, and the click then does nothing.
                when(mode) {
                    0 -> listener?.onChatRequested(phoneNo, returnMsg, true)
                    1 -> listener?.onChatRequested(phoneNo, returnMsg, false)
                    else -> throw NullPointerException()
                }
    }
}
