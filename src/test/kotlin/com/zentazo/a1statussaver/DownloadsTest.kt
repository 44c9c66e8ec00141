/*
 * Robolectric tests of the Downloads screen. Each test writes small files into the two save
 * folders under external storage and opens DownloadsActivity through MainActivity's menu. It waits
 * for the fragment lists to load and lay out, then taps row buttons or action-mode items. Finally
 * it checks the started intents, the files on disk and the rows that remain.
 */
package com.zentazo.a1statussaver

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.fragments.BaseMediaFragment
import app.fragments.InstagramStatus
import app.fragments.WhatsAppStatus
import com.zentazo.a1statussaver.Activities.DownloadsActivity
import com.zentazo.a1statussaver.Activities.MainActivity
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The Downloads screen, opened from MainActivity's options menu, on files placed in its two folders. */
@RunWith(RobolectricTestRunner::class)
class DownloadsTest {

    private val root get() = Environment.getExternalStorageDirectory()

    /** Files in [dir], the first newest. */
    private fun place(dir: String, vararg names: String) = names.mapIndexed { i, name ->
        File(root, "$dir/$name").apply {
            // Each file gets 64 zero bytes and a modification time one minute older per index. For
            // b.jpg then a.mp4, b has the base time and a has 60000 ms less, so the given order is
            // the newest-first order the screen should show.
            parentFile!!.mkdirs()
            writeBytes(ByteArray(64))
            setLastModified(1_700_000_000_000L - i * 60_000L)
        }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls up to 300 times, each time advancing the main looper by 10 ms and sleeping 10 ms so
     * background loading can finish. After about three seconds, the final assertTrue fails if the
     * condition is still false.
     */
    private fun until(done: () -> Boolean) {
        repeat(300) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        assertTrue(done())
    }

    /**
     * Opens the screen as a user would, through MainActivity's open_folder menu item, then builds
     * DownloadsActivity from the intent that item started.
     */
    private fun downloads(): DownloadsActivity {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(main).clickMenuItem(R.id.open_folder)
        return Robolectric.buildActivity(DownloadsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    private fun tab(d: DownloadsActivity, type: Class<out BaseMediaFragment>) =
        d.supportFragmentManager.fragments.first { type.isInstance(it) } as BaseMediaFragment

    /** The tab's rows once [count] are laid out. */
    private fun rows(tab: BaseMediaFragment, count: Int): List<View> {
        // findViewHolderForAdapterPosition only sees laid-out rows, so the wait covers both the
        // adapter count and the number of children present.
        val list = tab.requireView().findViewById<RecyclerView>(R.id.status_rv)
        until { list.adapter!!.itemCount == count && list.childCount == count }
        return (0 until count).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun tap(row: View, id: Int) {
        row.findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Rebuilds a File from each item's uri path so the list compares with the placed files.
     */
    private fun paths(tab: BaseMediaFragment) = tab.mRecyclerViewAdapter.items.map { File(it.uri.path!!) }

    /**
     * The saved-status tab lists two files newest first, hides its not-found text and shows a play
     * icon only on the video row. The empty Instagram folder shows the empty message.
     */
    @Test
    fun tabsListTheirFolderNewestFirstOrSayEmpty() {
        val saved = place("A1 WhatsApp", "b.jpg", "a.mp4")
        File(root, "A1 Instagram").mkdirs()
        val d = downloads()
        val t = tab(d, WhatsAppStatus::class.java)
        val rows = rows(t, 2)
        assertEquals(saved, paths(t))
        assertEquals(View.GONE, t.getNotFoundTextView().visibility)
        assertEquals(View.VISIBLE, rows[1].findViewById<View>(R.id.play_icon).visibility)

        val empty = tab(d, InstagramStatus::class.java).getNotFoundTextView()
        until { empty.visibility == View.VISIBLE }
        assertEquals(d.getString(R.string.empty), empty.text)
    }

    @Test
    fun shareSendsTheFile() {
        val (file) = place("A1 Instagram", "x(B2).mp4")
        // Only the first placed file is needed. A fake activity for ACTION_SEND of any type gives
        // the share a target, and the intent's type comes from the .mp4 extension.
        val share = ComponentName("org.example", "org.example.Share")
        shadowOf(RuntimeEnvironment.getApplication().packageManager).apply {
            addActivityIfNotPresent(share)
            addIntentFilterForActivity(share, IntentFilter(Intent.ACTION_SEND, "*/*").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        }
        val d = downloads()
        tap(rows(tab(d, InstagramStatus::class.java), 1)[0], R.id.share_btn)

        val sent = shadowOf(d).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals("video/mp4", sent.type)
        assertEquals(Uri.fromFile(file), sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    /**
     * The info button is hidden for saved statuses. On the Instagram tab it opens a post link
     * ending in the text inside the file name's parentheses.
     */
    @Test
    fun infoOnTheInstagramTabOpensThePost() {
        place("A1 WhatsApp", "a.jpg")
        place("A1 Instagram", "someone(Cd_9).jpg")
        val d = downloads()
        val saved = rows(tab(d, WhatsAppStatus::class.java), 1)[0]
        assertEquals(View.GONE, saved.findViewById<View>(R.id.info_btn).visibility)

        tap(rows(tab(d, InstagramStatus::class.java), 1)[0], R.id.info_btn)
        val opened = shadowOf(d).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://www.instagram.com/p/Cd_9", opened.dataString)
    }

    /**
     * b.jpg is newest, so it is row 0. Deleting it removes the file and leaves one row for a.jpg.
     */
    @Test
    fun deleteRemovesTheFileAndTheRow() {
        val (b, a) = place("A1 WhatsApp", "b.jpg", "a.jpg")
        val d = downloads()
        val t = tab(d, WhatsAppStatus::class.java)
        tap(rows(t, 2)[0], R.id.delete_btn)

        assertFalse(b.exists())
        rows(t, 1)
        assertEquals(listOf(a), paths(t))
    }

    /**
     * A long press starts a selection, and later taps toggle rows. The title counts selected rows
     * over total, so rows 0 and 2 give 2/3, and the per-row share buttons hide meanwhile. Sharing
     * sends the selection in list order and ends the mode. A new selection of row 1, deleted
     * through the menu, removes b.jpg and brings the buttons back.
     */
    @Test
    fun longPressSelectsThenSharesAndDeletesTheSelection() {
        val (c, b, a) = place("A1 WhatsApp", "c.jpg", "b.jpg", "a.mp4")
        val d = downloads()
        val t = tab(d, WhatsAppStatus::class.java)
        val rows = rows(t, 3)
        rows[0].findViewById<View>(R.id.imageView).performLongClick()
        idle()
        tap(rows[2], R.id.imageView)
        assertEquals("2/3", t.actionMode!!.title)
        for (row in rows) assertEquals(View.GONE, row.findViewById<View>(R.id.share_btn).visibility)

        t.actionMode!!.menu.performIdentifierAction(R.id.action_share, 0)
        idle()
        val sent = shadowOf(d).nextStartedActivity
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.action)
        assertEquals(listOf(c, a).map { Uri.fromFile(it) }, sent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM))
        assertNull(t.actionMode)

        rows[1].findViewById<View>(R.id.imageView).performLongClick()
        idle()
        assertEquals("1/3", t.actionMode!!.title)
        t.actionMode!!.menu.performIdentifierAction(R.id.action_delete, 0)
        idle()
        assertFalse(b.exists())
        rows(t, 2)
        assertEquals(listOf(c, a), paths(t))
        assertEquals(View.VISIBLE, rows(t, 2)[0].findViewById<View>(R.id.share_btn).visibility)
    }
}
