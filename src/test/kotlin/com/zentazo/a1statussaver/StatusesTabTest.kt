/*
 * Tests the statuses tab through MainActivity. Each test writes files with set modification times
 * under Robolectric's external storage, starts the activity and waits for WhatsAppStatusFragment
 * to finish loading. It then clicks row buttons in the RecyclerView and checks files on disk, the
 * adapter's items, dialogs and text in the window. Loading ends when the progress bar hides, so
 * waitUntil alternates short fake-clock steps with real sleeps until a condition holds. controller
 * keeps the last activity, so a test can recreate it as a rotation does.
 */
package com.zentazo.a1statussaver

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.fragments.WhatsAppStatusFragment
import com.zentazo.a1statussaver.Activities.MainActivity
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The statuses tab, driven from MainActivity on files in the phone's status folders. */
@RunWith(RobolectricTestRunner::class)
class StatusesTabTest {

    /**
     * The stock folder, relative to external storage; the Business folder is passed in explicitly
     * where it is needed.
     */
    private val statuses = "WhatsApp/Media/.Statuses"

    /**
     * mkdirs does nothing if the folder exists, and the File is returned either way.
     */
    private fun folder(path: String) = File(Environment.getExternalStorageDirectory(), path).apply { mkdirs() }

    /**
     * The contents are the name, so a saved copy can be matched with readText. setLastModified
     * fixes the sort order: times of 1, 3 and 2 million list as new, mid, old.
     */
    private fun status(name: String, time: Long, path: String = statuses) =
        File(folder(path), name).apply { writeText(name); setLastModified(time) }

    /**
     * Where saved copies are expected: the "A1 WhatsApp" folder, with a fixed prefix before the
     * original name.
     */
    private fun saved(name: String) = File(Environment.getExternalStorageDirectory(), "A1 WhatsApp/a1_status_saver_$name")

    /**
     * Moves the fake clock 20 ms and runs the tasks due in that time, short delayed ones included.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    private fun waitUntil(condition: () -> Boolean) {
        // Up to 300 rounds of 20 ms fake time plus 10 ms real sleep, about 3 s of real waiting. It
        // returns at the first true, else it fails.
        repeat(300) { if (condition()) return; settle(); Thread.sleep(10) }
        throw AssertionError("condition not met")
    }

    /**
     * Set by each start(), so it always holds the latest activity; the rotation test recreates
     * through it.
     */
    private lateinit var controller: ActivityController<MainActivity>

    private fun start(): Pair<MainActivity, WhatsAppStatusFragment> {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // setup() runs create through resume with storage granted, so the tab is built instead of
        // the activity finishing.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        return loaded(controller.get())
    }

    private fun loaded(activity: MainActivity): Pair<MainActivity, WhatsAppStatusFragment> {
        settle()
        // single() fails unless exactly one statuses fragment is attached.
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<WhatsAppStatusFragment>().single()
        // A hidden progress bar is taken as the sign that loading ended; the settle after it lets
        // the adapter bind the rows.
        waitUntil { fragment.progressBar.visibility != View.VISIBLE }
        settle()
        return activity to fragment
    }

    /**
     * Each item is named by the last segment of its uri, which is the file name.
     */
    private fun names(fragment: WhatsAppStatusFragment) = fragment.mRecyclerViewAdapter.statusItems.map { it.uri.lastPathSegment }

    private fun row(fragment: WhatsAppStatusFragment, position: Int): View {
        settle()
        // findViewHolderForAdapterPosition gives null for a row that is not laid out. The settle
        // before it lets a fresh list lay out, and !! turns a missing row into an exception.
        return fragment.mRecyclerView.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun click(fragment: WhatsAppStatusFragment, position: Int, id: Int) {
        row(fragment, position).findViewById<View>(id).performClick()
        settle()
    }

    /**
     * Unlike the helper in StartTest, this keeps empty texts; message() drops them afterwards.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> if (view.isShown) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun text(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    /**
     * Collects every shown text in the window, so result messages can be found by their string.
     */
    private fun message(activity: Activity) = texts(activity.window.decorView).filter { it.isNotEmpty() }

    /**
     * Works on the most recently created dialog, which has to be showing.
     */
    private fun confirmDelete(checkDontAsk: Boolean) {
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        if (checkDontAsk) {
            dialog.findViewById<CheckBox>(R.id.checkBox).performClick()
            // Ticking "don't ask again" hides the cancel button.
            assertEquals(View.GONE, dialog.findViewById<View>(R.id.cancel_button).visibility)
        }
        dialog.findViewById<View>(R.id.del_button).performClick()
        settle()
        // The delete button has to close the dialog.
        assertFalse(dialog.isShowing)
    }

    @Test
    fun listsNewestFirstOrSaysEmptyOrNotFound() {
        // Nothing is created yet, so no status folder exists and the not-found text shows.
        val (_, missing) = start()
        assertEquals(View.VISIBLE, missing.infoTextview.visibility)
        assertEquals(text(R.string.whatsapp_not_found), missing.infoTextview.text.toString())

        folder(statuses)
        // The folder now exists but is empty. Each start() builds a new activity and fragment.
        val (_, empty) = start()
        assertEquals(text(R.string.empty), empty.infoTextview.text.toString())

        status("old.jpg", 1_000_000L)
        status("new.mp4", 3_000_000L)
        status("mid.jpg", 2_000_000L)
        // Sorted newest first by modification time: 3, 2, then 1 million.
        val (_, fragment) = start()
        assertEquals(listOf("new.mp4", "mid.jpg", "old.jpg"), names(fragment))
        assertEquals(View.GONE, fragment.infoTextview.visibility)
        // Row 0 is new.mp4, so the play icon shows for a video.
        assertEquals(View.VISIBLE, row(fragment, 0).findViewById<View>(R.id.play_icon).visibility)
    }

    @Test
    fun savesACopyOnceThenSaysAlreadyInGallery() {
        status("a.jpg", 1_000_000L)
        val (activity, fragment) = start()

        click(fragment, 0, R.id.save_status)
        // The copy holds the original's contents.
        assertEquals("a.jpg", saved("a.jpg").readText())
        assertTrue(message(activity).contains(text(R.string.saving_successful)))

        click(fragment, 0, R.id.save_status)
        // The second result is polled, not checked at once.
        waitUntil { message(activity).contains(text(R.string.already_in_gallery)) }
    }

    @Test
    fun sharesTheSavedCopy() {
        status("a.jpg", 1_000_000L)
        val (activity, fragment) = start()
        val receiver = ComponentName("com.example.share", "com.example.share.ShareActivity")
        shadowOf(activity.packageManager).addActivityIfNotPresent(receiver)
        shadowOf(activity.packageManager).addIntentFilterForActivity(receiver,
            IntentFilter(Intent.ACTION_SEND).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("image/*") })

        click(fragment, 0, R.id.share_btn)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, intent.action)
        assertEquals("image/jpg", intent.type)
        // The stream is the saved copy, not the status file, so sharing also saves first.
        assertEquals(Uri.fromFile(saved("a.jpg")), intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        assertTrue(saved("a.jpg").exists())
    }

    @Test
    fun deletesAfterConfirmAndSkipsTheDialogOnceToldNotToAsk() {
        // The newer time puts a.jpg at position 0.
        val first = status("a.jpg", 2_000_000L)
        val second = status("b.jpg", 1_000_000L)
        val (_, fragment) = start()

        click(fragment, 0, R.id.delete_btn)
        // Ticks "don't ask again" before confirming, which changes the next delete.
        confirmDelete(checkDontAsk = true)
        assertFalse(first.exists())
        assertEquals(listOf("b.jpg"), names(fragment))

        val dialogs = ShadowDialog.getShownDialogs().size
        click(fragment, 0, R.id.delete_btn)
        // An unchanged count of shown dialogs proves that the second delete asked nothing.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
        assertFalse(second.exists())
        assertEquals(0, fragment.mRecyclerViewAdapter.itemCount)
    }

    @Test
    fun longPressSelectsThenSavesSharesAndDeletesTheSelection() {
        status("a.jpg", 3_000_000L)
        status("b.mp4", 2_000_000L)
        status("c.jpg", 1_000_000L)
        val (activity, fragment) = start()

        fun select() {
            // A long press starts selection with row 0; the title is the selected count over the
            // total.
            row(fragment, 0).findViewById<View>(R.id.imageView).performLongClick()
            assertEquals("1/3", fragment.actionMode!!.title)
            click(fragment, 1, R.id.imageView)
            assertEquals("2/3", fragment.actionMode!!.title)
            // While selecting, rows hide their single-item save button.
            assertEquals(View.GONE, row(fragment, 1).findViewById<View>(R.id.save_status).visibility)
        }
        fun act(id: Int) {
            // performIdentifierAction returns true only when a handler took the item, and the
            // action mode has to close afterwards.
            assertTrue(fragment.actionMode!!.menu.performIdentifierAction(id, 0))
            settle()
            assertEquals(null, fragment.actionMode)
        }

        select()
        act(R.id.action_save)
        // Only the two selected items are saved; c.jpg is not.
        assertTrue(saved("a.jpg").exists() && saved("b.mp4").exists() && !saved("c.jpg").exists())
        assertTrue(message(activity).contains("2 " + text(R.string.items_succesfully_saved)))
        // The save button returns once the action mode has ended.
        assertEquals(View.VISIBLE, row(fragment, 1).findViewById<View>(R.id.save_status).visibility)

        // The earlier mode ended, so selection starts again at 1/3.
        select()
        act(R.id.action_share)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND_MULTIPLE, intent.action)
        // The stream URIs are the saved copies, in list order.
        assertEquals(listOf(Uri.fromFile(saved("a.jpg")), Uri.fromFile(saved("b.mp4"))),
            intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM))

        select()
        act(R.id.action_delete)
        confirmDelete(checkDontAsk = false)
        assertEquals(listOf("c.jpg"), names(fragment))
        // The remaining item matches both the list and the folder on disk.
        assertEquals(listOf("c.jpg"), folder(statuses).list()!!.toList())
    }

    @Test
    fun changeSourceSavesTheChoiceAndReloadsFromThatFolder() {
        status("stock.jpg", 1_000_000L)
        // Both files share a time, and each folder holds one file, so the list shows which folder
        // is the source.
        status("business.jpg", 1_000_000L, "WhatsApp Business/Media/.Statuses")
        val (activity, fragment) = start()
        assertEquals(listOf("stock.jpg"), names(fragment))

        activity.findViewById<View>(R.id.change_source_btn).performClick()
        settle()
        // The chooser is a DialogFragment found by the tag "choose_whatsapp_type".
        val dialog = (activity.supportFragmentManager.findFragmentByTag("choose_whatsapp_type") as DialogFragment).dialog!!
        // Stock is selected at first, since nothing has been stored yet.
        assertTrue(dialog.findViewById<RadioButton>(R.id.stock_whatsapp_radio_btn).isChecked)
        dialog.findViewById<View>(R.id.whatsapp_business_radio_btn).performClick()
        waitUntil { names(fragment) == listOf("business.jpg") }
        assertFalse(dialog.isShowing)
        // Choosing Business is expected to store 1 under param1.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("param1", -1))
    }

    @Test
    fun sourceChosenInADialogRestoredAfterRotationReloadsTheNewScreen() {
        status("stock.jpg", 1_000_000L)
        status("business.jpg", 1_000_000L, "WhatsApp Business/Media/.Statuses")
        // The chooser is opened before the recreate, so the FragmentManager restores it on the new
        // activity.
        start().first.findViewById<View>(R.id.change_source_btn).performClick()
        settle()

        // recreate destroys the activity and builds a new one. loaded returns the new fragment,
        // which the restored dialog's choice has to reload.
        val (activity, fragment) = loaded(controller.recreate().get())
        val dialog = (activity.supportFragmentManager.findFragmentByTag("choose_whatsapp_type") as DialogFragment).dialog!!
        dialog.findViewById<View>(R.id.whatsapp_business_radio_btn).performClick()
        waitUntil { names(fragment) == listOf("business.jpg") }
    }
}
