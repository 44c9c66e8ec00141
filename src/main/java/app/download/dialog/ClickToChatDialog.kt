/*
 * A dialog fragment that collects a phone number and a message, pre-filled from the shared
 * companion Bundle, and passes them to the host activity through ClickToChatListener. The host is
 * captured in onAttach and cleared in onDetach, and ChatButtonListener reads it at click time. A
 * contact button starts a GET_CONTENT pick for phone items, and onActivityResult copies the first
 * returned number into the phone field.
 */
package app.download.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.ContactsContract.CommonDataKinds
import android.text.method.LinkMovementMethod
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.zentazo.a1statussaver.Activities.MainActivity
import com.zentazo.a1statussaver.R
import com.google.android.material.textfield.TextInputEditText

class ClickToChatDialog : DialogFragment() {

    private var phoneInput: TextInputEditText? = null
    private var messageInput: TextInputEditText? = null
    private var pickContactsButton: ImageButton? = null

    var listener: ClickToChatListener? = null
    private val REQUEST_CODE = 10

    interface ClickToChatListener {
        fun onChatRequested(phone: String, msg: String, generateLink: Boolean)
    }

    // Host detached: forget the listener
    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    // Host attached: it must implement ClickToChatListener
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement ClickToChatListener makes this cast throw
        // ClassCastException.
        listener = context as ClickToChatListener
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val builder = AlertDialog.Builder(activity)

        val inflater = activity?.layoutInflater
        // The root is null because the AlertDialog supplies the parent once the view is set.
        @SuppressLint("InflateParams") val view = inflater?.inflate(R.layout.dialog_click_chat, null)

        phoneInput = view?.findViewById(R.id.phone_no_edt_txt)
        val tv = view?.findViewById<TextView>(R.id.info)
        tv?.movementMethod = LinkMovementMethod.getInstance()

        messageInput = view?.findViewById(R.id.message_edt_txt)


        // Pre-fill the inputs from the saved arguments
        phoneInput?.apply {
            // A missing key gives null, and setText(null) leaves the field empty.
            setText(args.getString(MainActivity.Click2ChatPhoneKey))
        }
        messageInput?.apply {
            setText(args.getString(MainActivity.Click2ChatMsgKey))
        }


        pickContactsButton = view?.findViewById(R.id.pickContactsBtn)
        // The non-null assertion throws if the layout has no pick-contacts button.
        pickContactsButton!!.setOnClickListener {
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.type = CommonDataKinds.Phone.CONTENT_ITEM_TYPE

            startActivityForResult(i, REQUEST_CODE)

        }

        // Set the view of the dialog to the newly created view
        builder.setView(view)

        //Handle User Action
        builder.setNegativeButton(
            getString(android.R.string.cancel)
        ) { _, _ ->
            dismiss()
        }

        // Mode 0 makes ChatButtonListener pass generateLink as true.
        builder.setNeutralButton(
            getString(R.string.gen_link),
            ChatButtonListener(0, this, phoneInput, messageInput)
        )

        // Mode 1 passes generateLink as false.
        builder.setPositiveButton(
            getString(R.string.open),
            ChatButtonListener(1, this, phoneInput, messageInput)
        )

        return builder.create()
    }

    // The picked contact's number fills the phone field
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val contactUri = data?.data
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && contactUri != null) {
            // Only the number column is requested, so it is read at index 0. An empty cursor
            // leaves the field unchanged, and use closes the cursor.
            activity?.contentResolver?.query(contactUri, arrayOf(CommonDataKinds.Phone.NUMBER), null, null, null)?.use {
                if (it.moveToFirst()) phoneInput?.setText(it.getString(0))
            }
        }
    }

    companion object {
        /**
         * This single Bundle is shared by every instance of the dialog, so values written under
         * MainActivity's keys pre-fill whichever dialog is created next.
         */
        val args = Bundle()
    }
}
