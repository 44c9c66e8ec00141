/*
 * Opens MediaPreviewActivity as a tap would, from a row of MainActivity's statuses list or of a
 * DownloadsActivity tab. It then checks paging, playback, sharing, saving, opening the post and
 * deleting. place writes files under external storage with falling modification times. open builds
 * the source activity, waits for the row, clicks it and starts the preview from the recorded
 * intent. Each click is followed by idling the main looper, so its effects are visible to the next
 * assert.
 */
package com.zentazo.a1statussaver

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.fragments.InstagramStatus
import app.fragments.WhatsAppStatus
import com.zentazo.a1statussaver.Activities.DownloadsActivity
import com.zentazo.a1statussaver.Activities.MainActivity
import com.zentazo.a1statussaver.Activities.MediaPreviewActivity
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** The preview screen, opened by tapping a row of the statuses tab or of the Downloads screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PreviewTest {

    private val root get() = Environment.getExternalStorageDirectory()

    /** Files in [dir], the first newest; a jpg holds a real picture. */
    private fun place(dir: String, vararg names: String) = names.mapIndexed { i, name ->
        File(root, "$dir/$name").apply {
            parentFile!!.mkdirs()
            if (name.endsWith("jpg")) outputStream().use {
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
            } else writeBytes(ByteArray(64))
            // Each later name is made one minute older than the one before, so the names run from
            // newest to oldest.
            setLastModified(1_700_000_000_000L - i * 60_000L)
        }
    }

    /**
     * Up to 300 rounds, each advancing the main looper's clock by 10 ms and sleeping 10 ms, so
     * that delayed main-thread work and background loading can both finish. The final assertTrue
     * fails the test on time-out.
     */
    private fun until(done: () -> Boolean) {
        repeat(300) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        assertTrue(done())
    }

    /** Taps row [position] of the statuses tab, or of [tab] on the Downloads screen, and opens what it starts. */
    private fun open(tab: Class<out Fragment>?, position: Int): MediaPreviewActivity {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        var from: AppCompatActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var list = from.findViewById<RecyclerView>(R.id.status_rv)
        if (tab != null) {
            // For a Downloads tab, the open_folder item starts DownloadsActivity. That activity is
            // then built from the recorded intent and searched for the fragment of the given
            // class.
            shadowOf(from).clickMenuItem(R.id.open_folder)
            from = Robolectric.buildActivity(DownloadsActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
            list = from.supportFragmentManager.fragments.first { tab.isInstance(it) }.requireView().findViewById(R.id.status_rv)
        }
        // A row's view holder exists only once the list has been filled and laid out, so the click
        // waits for it.
        until { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.imageView).performClick()
        val intent = shadowOf(from).nextStartedActivity
        // The click only records the preview's intent; building the activity from it is what opens
        // the screen.
        return Robolectric.buildActivity(MediaPreviewActivity::class.java, intent).setup().get().also { idle() }
    }

    /**
     * Takes the view of the fragment the adapter holds for the pager's current position.
     */
    private fun page(p: MediaPreviewActivity): View =
        (p.viewPagerAdapter.instantiateItem(p.viewPager, p.viewPager.currentItem) as Fragment).requireView()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun click(p: MediaPreviewActivity, id: Int) = p.findViewById<View>(id).performClick().also { idle() }

    private fun shown(p: MediaPreviewActivity, id: Int) = p.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun opensAtTappedItemAndArrowsMoveThePage() {
        place(statuses, "c.jpg", "b.jpg", "a.jpg")
        val p = open(null, 2)
        // With three items and the last one tapped, the pager starts at index 2, where the next
        // arrow is hidden.
        assertEquals(2, p.viewPager.currentItem)
        assertFalse(shown(p, R.id.next_arrow))

        click(p, R.id.previous_arrow)
        assertEquals(1, p.viewPager.currentItem)
        assertTrue(shown(p, R.id.previous_arrow) && shown(p, R.id.next_arrow))

        click(p, R.id.previous_arrow)
        assertEquals(0, p.viewPager.currentItem)
        assertFalse(shown(p, R.id.previous_arrow))

        click(p, R.id.next_arrow)
        assertEquals(1, p.viewPager.currentItem)
        assertTrue(shown(p, R.id.previous_arrow))
    }

    @Test
    fun imagePageShowsTheImageAndVideoPagePlaysOnTap() {
        // b.mp4 is newer, so row 1 is the picture and the previous arrow leads to the video.
        place(statuses, "b.mp4", "a.jpg")
        val p = open(null, 1)
        val image = page(p)
        until { image.findViewById<ImageView>(R.id.imageView).drawable != null }
        assertEquals(View.GONE, image.findViewById<View>(R.id.videoFrameLayout).visibility)

        click(p, R.id.previous_arrow)
        val video = page(p)
        val play = video.findViewById<View>(R.id.play)
        assertEquals(View.VISIBLE, play.visibility)
        play.performClick()
        assertEquals(View.GONE, play.visibility)
        assertTrue(video.findViewById<VideoView>(R.id.videoView).isPlaying)
    }

    @Test
    fun shareSendsTheSavedCopyWithItsType() {
        place(statuses, "b.mp4")
        val share = ComponentName("org.example", "org.example.Share")
        // Registers an activity that accepts ACTION_SEND for any type, so the share intent has
        // somewhere to resolve.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).apply {
            addActivityIfNotPresent(share)
            addIntentFilterForActivity(share, IntentFilter(Intent.ACTION_SEND, "*/*").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        }
        val p = open(null, 0)
        click(p, R.id.share_btn)

        val sent = shadowOf(p).nextStartedActivity
        // Sharing writes a copy named with the prefix a1_status_saver_ into A1 WhatsApp and sends
        // that copy, not the status file itself.
        val copy = File(root, "A1 WhatsApp/a1_status_saver_b.mp4")
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals("video/mp4", sent.type)
        assertEquals(Uri.fromFile(copy), sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        assertTrue(copy.exists())
    }

    @Test
    fun middleButtonFromStatusesSavesToGallery() {
        place(statuses, "a.jpg")
        val p = open(null, 0)
        click(p, R.id.middle_btn)
        assertTrue(File(root, "A1 WhatsApp/a1_status_saver_a.jpg").exists())
        assertEquals(p.getString(R.string.success2gallery), ShadowToast.getTextOfLatestToast())

        click(p, R.id.middle_text_view)
        assertEquals(p.getString(R.string.already_in_gallery), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun middleButtonFromInstagramDownloadsOpensThePost() {
        // The post code is taken from the parentheses in the file name, so someone(ABC12).mp4
        // opens post ABC12.
        place("A1 Instagram", "someone(ABC12).mp4")
        val p = open(InstagramStatus::class.java, 0)
        assertEquals(p.getString(R.string.ig_detail), p.findViewById<TextView>(R.id.middle_text_view).text)
        click(p, R.id.middle_btn)

        val opened = shadowOf(p).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://www.instagram.com/p/ABC12", opened.dataString)
    }

    @Test
    fun deleteRemovesFileAndPageAndTheLastPageClosesTheScreen() {
        // b is the newer file and takes index 0; a takes index 1, the tapped row.
        val (b, a) = place("A1 WhatsApp", "b.jpg", "a.jpg")
        val p = open(WhatsAppStatus::class.java, 1)
        assertEquals(1, p.viewPager.currentItem)
        assertEquals(View.GONE, p.findViewById<View>(R.id.middle_btn).visibility)
        click(p, R.id.delete_btn)
        assertFalse(a.exists())
        // Deleting one page leaves one page and keeps the screen open; deleting that last page
        // finishes the activity.
        assertEquals(1, p.viewPagerAdapter.count)
        assertFalse(p.isFinishing)

        click(p, R.id.delete_text_view)
        assertFalse(b.exists())
        assertTrue(p.isFinishing)
    }

    /**
     * The folder the statuses tab reads, relative to external storage.
     */
    private val statuses = "WhatsApp/Media/.Statuses"
}
