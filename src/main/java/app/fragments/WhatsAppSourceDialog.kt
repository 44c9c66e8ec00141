/*
 * Shows a dialog of radio buttons for picking the WhatsApp source, with the button for the index
 * passed as "param1" checked first. Picking another button reports its view id to the companion
 * RefreshListener, saves the matching index from 0 to 5 under "param1" in the default shared
 * preferences, and closes the dialog. Because refreshListener is lateinit, newInstance must run
 * before any choice is made.
 */
package app.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.preference.PreferenceManager
import android.widget.RadioGroup
import androidx.fragment.app.DialogFragment
import com.zentazo.a1statussaver.R

class WhatsAppSourceDialog : DialogFragment(),
    RadioGroup.OnCheckedChangeListener {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Any index outside 0 to 5 leaves no button checked.
        val sourceKey = arguments!!.getInt("param1")
        val radioGroup: RadioGroup
        val alertDialog = AlertDialog.Builder(activity)
        val view = activity?.layoutInflater?.inflate(R.layout.fragment_change_whatsapp_source, null)
        radioGroup = view?.findViewById<RadioGroup>(R.id.radioGroup) as RadioGroup
        sourceGroup = radioGroup

        when (sourceKey) {
            0 -> radioGroup.check(R.id.stock_whatsapp_radio_btn)
            1 -> radioGroup.check(R.id.whatsapp_business_radio_btn)
            2 -> radioGroup.check(R.id.p_space_stock_whatsapp_radio_btn)
            3 -> radioGroup.check(R.id.p_space_whatsapp_business_radio_btn)
            4 -> radioGroup.check(
                R.id.p_space_lite_stock_whatsapp_radio_btn
            )
            5 -> radioGroup.check(R.id.p_space_lite_whatsapp_business_radio_btn)
        }

        alertDialog.setTitle(getString(R.string.change_source))
        // The listener is attached after the initial check, so preselecting a button does not save
        // it or dismiss the dialog.
        radioGroup.setOnCheckedChangeListener(this)
        alertDialog.setView(view)
        return alertDialog.create()
    }

    companion object {
        fun newInstance(source: Int, refreshWhatsApp: RefreshListener): WhatsAppSourceDialog {
            val fragment = WhatsAppSourceDialog()
            val args = Bundle()
            args.putInt("param1", source)
            fragment.setArguments(args)

            // The listener lives in the companion, so the last newInstance call wins for every
            // dialog. The status screen also sets it when its view is made, so a dialog restored
            // after rotation or a process restart reaches the current screen.
            refreshListener = refreshWhatsApp
            return fragment
        }

        lateinit var refreshListener: RefreshListener
    }

    /**
     * Set in onCreateDialog, this is the same group that onCheckedChanged receives.
     */
    lateinit var sourceGroup: RadioGroup

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // The listener gets the raw view id, not the index saved below.
        refreshListener.refresh(sourceGroup.checkedRadioButtonId)

        val preference = PreferenceManager.getDefaultSharedPreferences(context)

        val id = sourceGroup.checkedRadioButtonId
        // This maps the checked view id back to the index used by onCreateDialog; for example,
        // whatsapp_business_radio_btn gives 1, and an unknown id gives -1.
        val sourceIndex = when (id) {
            R.id.stock_whatsapp_radio_btn -> 0
            R.id.whatsapp_business_radio_btn -> 1
            R.id.p_space_stock_whatsapp_radio_btn -> 2
            R.id.p_space_whatsapp_business_radio_btn -> 3
            R.id.p_space_lite_whatsapp_business_radio_btn -> 5
            R.id.p_space_lite_stock_whatsapp_radio_btn -> 4
            else -> -1
        }
        // apply writes the preference in the background, so a read right after may see the old
        // value.
        preference.edit().putInt("param1", sourceIndex).apply()
        dismiss()
    }

    interface RefreshListener {
        fun refresh(id: Int)
    }
}
