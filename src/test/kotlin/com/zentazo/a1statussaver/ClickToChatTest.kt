/*
 * Robolectric tests of the click-to-chat dialog that MainActivity opens from its drawer. Each test
 * opens the dialog through the navigation listener, fills its two fields and presses a button. It
 * then checks the effect: values saved for the next dialog, a link shown in a snackbar and copied,
 * an app or web link started, or a picked contact's number filled in. Started intents and toasts
 * are read from Robolectric's shadows after the main looper is idled.
 */
package com.zentazo.a1statussaver

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.android.material.navigation.NavigationView
import com.zentazo.a1statussaver.Activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Click to chat, opened from the drawer item nav_click_2_chat. */
@RunWith(RobolectricTestRunner::class)
class ClickToChatTest {

    /**
     * Runs every task queued on the paused main looper, so dialogs, snackbars and results the app
     * posts are in place before assertions.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun start(): MainActivity {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
    }

    /**
     * Calls the navigation listener directly and idles so the dialog fragment's transaction
     * commits, then finds the fragment by its tag. The cast expects the fragment to build an
     * AlertDialog.
     */
    private fun openDialog(activity: MainActivity): AlertDialog {
        val nav = activity.findViewById<NavigationView>(R.id.nav_view)
        activity.onNavigationItemSelected(nav.menu.findItem(R.id.nav_click_2_chat))
        idle()
        val fragment = activity.supportFragmentManager.findFragmentByTag("click_to_chat_fragment") as DialogFragment
        return fragment.dialog as AlertDialog
    }

    private fun AlertDialog.field(id: Int) = findViewById<EditText>(id)

    private fun AlertDialog.fill(phone: String, msg: String) {
        field(R.id.phone_no_edt_txt).setText(phone)
        field(R.id.message_edt_txt).setText(msg)
    }

    private fun AlertDialog.press(which: Int) {
        getButton(which).performClick()
        idle()
    }

    /**
     * Searches depth first for the first TextView whose text starts with prefix. This finds the
     * link in the snackbar without knowing its id.
     */
    private fun findText(view: View, prefix: String): TextView? = when (view) {
        is TextView -> if (view.text.startsWith(prefix)) view else null
        is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findText(view.getChildAt(it), prefix) }.firstOrNull()
        else -> null
    }

    /**
     * Registers a fake activity for ACTION_VIEW on the given scheme. The DEFAULT category is
     * needed because implicit startActivity only matches filters that declare it.
     */
    private fun addViewer(scheme: String, pkg: String) {
        val component = ComponentName(pkg, "$pkg.View")
        shadowOf(RuntimeEnvironment.getApplication().packageManager).run {
            addActivityIfNotPresent(component)
            addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme(scheme)
            })
        }
    }

    /**
     * The neutral button keeps the typed number and message, and a second dialog opened on the
     * same activity shows them again.
     */
    @Test
    fun valuesAreSavedAndPrefillTheNextDialog() {
        val activity = start()
        openDialog(activity).run {
            fill("+49-151-000", "see you")
            press(AlertDialog.BUTTON_NEUTRAL)
        }
        val again = openDialog(activity)
        assertEquals("+49-151-000", again.field(R.id.phone_no_edt_txt).text.toString())
        assertEquals("see you", again.field(R.id.message_edt_txt).text.toString())
    }

    /**
     * The link keeps only the digits of the number and percent-encodes the message, a space as %20
     * and & as %26. The snackbar's action button copies the link, and a toast shows the platform
     * copy label.
     */
    @Test
    fun generatedLinkHasDigitsOnlyAndCopyPutsItOnTheClipboard() {
        val activity = start()
        openDialog(activity).run {
            fill("+1-555-0100", "hi there & bye")
            press(AlertDialog.BUTTON_NEUTRAL)
        }
        val link = "https://wa.me/15550100?text=hi%20there%20%26%20bye"
        val root = activity.findViewById<ViewGroup>(R.id.root_container)
        assertEquals(link, findText(root, "https://wa.me")!!.text.toString())

        root.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        idle()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(link, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(activity.getString(android.R.string.copy), ShadowToast.getTextOfLatestToast())
    }

    /**
     * With only a browser registered for https, the app link finds no handler, so a warning toast
     * shows and the web link starts instead. After an app for the messenger scheme is registered,
     * the dialog reopens already filled from the saved values, and the positive button starts the
     * app link.
     */
    @Test
    fun openUsesTheAppLinkElseToastsAndOpensTheWebLink() {
        val activity = start()
        addViewer("https", "test.browser")
        openDialog(activity).run {
            fill("123", "yo")
            press(AlertDialog.BUTTON_POSITIVE)
        }
        assertEquals(activity.getString(R.string.whatsapp_not_found), ShadowToast.getTextOfLatestToast())
        assertEquals("https://wa.me/123?text=yo", shadowOf(activity).nextStartedActivity.dataString)

        addViewer("whatsapp", "test.messenger")
        openDialog(activity).press(AlertDialog.BUTTON_POSITIVE)
        assertEquals("whatsapp://send?phone=123&text=yo", shadowOf(activity).nextStartedActivity.dataString)
    }

    /**
     * The picker's result uri points at ContactsProvider, which answers with one number. The
     * dialog queries it and puts that number in the phone field.
     */
    @Test
    fun pickedContactFillsThePhoneField() {
        Robolectric.setupContentProvider(ContactsProvider::class.java, "test.contacts")
        val activity = start()
        val dialog = openDialog(activity)
        dialog.findViewById<View>(R.id.pickContactsBtn).performClick()
        // The intent sent for a result is taken back so receiveResult can return the picked
        // contact for that same request.
        val picker = shadowOf(activity).nextStartedActivityForResult.intent

        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.parse("content://test.contacts/7")))
        idle()
        assertEquals("+44 20 7946 0000", dialog.field(R.id.phone_no_edt_txt).text.toString())
    }
}

/** Answers every query with one row holding a phone number. */
private class ContactsProvider : ContentProvider() {
    override fun onCreate() = true
    /**
     * The cursor uses the columns asked for, and addRow needs one value per column, so a query for
     * a single column gets the number.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        MatrixCursor(projection).apply { addRow(arrayOf("+44 20 7946 0000")) }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
