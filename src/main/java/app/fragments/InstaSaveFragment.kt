/*
 * Shows a switch that turns the InstaSave feature on or off, plus buttons for instructions and for
 * opening Instagram. Every toggle goes to the host activity through ToggleListener, which onAttach
 * requires the host to implement. While the screen is resumed, a local broadcast with the action
 * "stop InstaSave" unchecks the switch, and onResume syncs the switch with
 * InstaSaveService.isRunning. The icon is drawn in full color when the switch is on and in grey
 * when it is off.
 */
package app.fragments

import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.Switch
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.download.dialog.InfoDialogs
import com.zentazo.a1statussaver.InstaSaveService
import com.zentazo.a1statussaver.R

class InstaSaveFragment : Fragment() {
    private var listener: ToggleListener? = null

    /**
     * This is set in onCreateView, before onResume and the receiver can touch it.
     */
    private lateinit var saveSwitch: Switch

    /**
     * Unchecking the switch fires its change listener, so the host also gets onToggled(false).
     */
    private val stopReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "stop InstaSave") {
                saveSwitch.isChecked = false
            }
        }
    }

    override fun onDetach() {
        super.onDetach()

        listener = null
    }

    override fun onPause() {
        super.onPause()
        // The receiver is registered only between onResume and onPause, so a stop broadcast sent
        // while paused is missed; the next onResume makes up for it by reading isRunning.
        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(stopReceiver)
    }

    override fun onResume() {
        super.onResume()
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(stopReceiver, IntentFilter("stop InstaSave"))
        // Changing isChecked here fires the change listener when the value differs, so the host
        // gets onToggled with the service state.
        saveSwitch.isChecked = InstaSaveService.isRunning
    }

    private fun showInstructions() {
        val dialog = InfoDialogs.newInstance(
            "How To Use \"Insta Saver\" to Download IG Videos/Photos",
            "1- Turn on Insta Save\n\n2- Click 'Open IG' To Open IG\n\n3- On IG Locate the Video/Photo of your choice\n\n4- Click 'Copy Link' and Download\n\n5- Insta Saver will Begin Download, Automatically\n\n6- Once Download is Complete, You will get a Notification",
            false
        )
        dialog.show(fragmentManager!!, "dialog.tag")
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_instagram, group, false)

        val imageView = view.findViewById<ImageView>(R.id.imageView4)
        saveSwitch = view.findViewById(R.id.insta_save_switch)
        val howToUseButton = view.findViewById<Button>(R.id.how_to_use_btn)
        val openIgButton = view.findViewById<Button>(R.id.openIgBtn)

        howToUseButton.setOnClickListener(ClickHandler(0, this))


        // Saturation 1 keeps the icon's full color, and 0 turns it greyscale.
        saveSwitch.setOnCheckedChangeListener { _, isChecked ->
            val matrix = ColorMatrix()
            listener?.onToggled(isChecked)
            if (isChecked) {
                matrix.setSaturation(1f)
            } else {
                matrix.setSaturation(0f)
            }
            imageView.setColorFilter(ColorMatrixColorFilter(matrix))
        }


        openIgButton.setOnClickListener(ClickHandler(1, this))

        // The starting tint depends on isEnabled, not isChecked: an enabled switch starts the icon
        // grey, and a disabled one starts it in full color.
        val matrix = ColorMatrix()
        if (saveSwitch.isEnabled) {
            matrix.setSaturation(0f)
        } else {
            matrix.setSaturation(1f);
        }
        imageView.setColorFilter(ColorMatrixColorFilter(matrix))

        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The cast throws ClassCastException when the host activity does not implement
        // ToggleListener.
        listener = context as ToggleListener
    }

    interface ToggleListener {
        fun onToggled(toggleState: Boolean)
    }

    /**
     * kind 0 shows the instructions and kind 1 opens Instagram. Any other kind throws.
     */
    class ClickHandler(private val kind: Int, private val fragment: InstaSaveFragment) : View.OnClickListener {
        override fun onClick(view: View) {
            when (this.kind) {
                0 -> fragment.showInstructions()
                1 -> {
                    // The launch intent is null when no app is installed for the Instagram
                    // package, or when the fragment has no context.
                    val launchIntent =
                        fragment.context?.packageManager?.getLaunchIntentForPackage("com.instagram.android")
                    // When Instagram is not installed the launch intent is null, and the web
                    // fallback opens as it does when starting the found intent throws.
                    try {
                        fragment.startActivity(launchIntent ?: throw ActivityNotFoundException())
                    } catch (e: Exception) {
                        e.printStackTrace()
                        val webBrower = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://www.instagram.com")
                        )
                        fragment.startActivity(webBrower)
                    }
                }
                else -> throw NullPointerException()
            }
        }
    }
}
