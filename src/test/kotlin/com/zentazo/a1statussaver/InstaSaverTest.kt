/*
 * Runs the Insta Saver tab of MainActivity and InstaSaveService under Robolectric against a
 * loopback HttpServer that answers both a post page and its media. A test opens the tab, turns the
 * service on through switchOn, and copies a link to the clipboard. It then polls notifications,
 * toasts and the saved file. pageHits and mediaHits count requests to the two server paths, and
 * the release latch holds the video response halfway so a progress notification can be seen before
 * completion. tearDown frees that latch, stops the server and the service, and resets the static
 * isRunning flag.
 */
package com.zentazo.a1statussaver

import android.Manifest
import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.download.dialog.InfoDialogs
import com.sun.net.httpserver.HttpServer
import com.zentazo.a1statussaver.Activities.MainActivity
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.util.Random
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast

/** The Insta Saver tab, InstaSaveService, and downloading a copied post link. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class InstaSaverTest {
    private val app = RuntimeEnvironment.getApplication()
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
    /**
     * Set by switchOn and destroyed in tearDown; it is null when a test never started the service
     * or has already ended it.
     */
    private var service: ServiceController<InstaSaveService>? = null
    private var server: HttpServer? = null
    private val mediaHits = AtomicInteger()
    private val pageHits = AtomicInteger()
    /**
     * One-shot: once counted down, by a test or by tearDown, every later video response streams
     * straight through.
     */
    private val release = CountDownLatch(1)
    /**
     * Seeded random pixels give the same picture on every run, and noise barely compresses, which
     * keeps this quality-100 JPEG above the 6 KiB the already-saved test asserts.
     */
    private val photo = ByteArrayOutputStream().also { out ->
        val random = Random(1)
        val bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)
        for (x in 0 until 64) for (y in 0 until 64) bitmap.setPixel(x, y, random.nextInt() or (0xFF shl 24))
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
    }.toByteArray()
    private val video = ByteArray(40_000) { it.toByte() }

    @After
    fun tearDown() {
        // Counted down before the server stops, so a media handler blocked in await returns
        // instead of waiting out its 10 seconds.
        release.countDown()
        server?.stop(0)
        service?.destroy()
        // A static flag, reset so that a value left by this test is not seen by the next one.
        InstaSaveService.isRunning = false
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls up to 500 times, about 10 seconds in all. Each round idle runs what other threads
     * posted to the main looper, and the 20 ms sleep gives those threads time.
     */
    private fun waitFor(what: String, check: () -> Boolean) {
        repeat(500) {
            idle()
            if (check()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun openTab(): MainActivity {
        // Storage permissions are granted before setup so the activity starts with them; page 1 of
        // the view pager is the Insta Saver tab.
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        idle()
        return activity
    }

    /** The next service intent for InstaSaveService (the drawer's first visit starts another service). */
    private fun started(): Intent = generateSequence { shadowOf(app).nextStartedService }
        .first { it.component!!.className == InstaSaveService::class.java.name }

    /** Flips the switch on and runs the service intent the activity started. */
    private fun switchOn(activity: MainActivity): InstaSaveService {
        // The click only records a start request. The service is built from that recorded intent
        // and given one start command with startId 1.
        activity.findViewById<Switch>(R.id.insta_save_switch).performClick()
        idle()
        service = Robolectric.buildService(InstaSaveService::class.java, started()).create().startCommand(0, 1)
        idle()
        return service!!.get()
    }

    /** Serves the post page (og:type from [type]) and the media; the video stops halfway until [release]. */
    private fun serve(type: String, canonical: Boolean = true): Int {
        // Port 0 lets the system pick a free port, which is read back on the next line and built
        // into the page's media links.
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        val port = http.address.port
        http.createContext("/p/") { ex ->
            pageHits.incrementAndGet()
            // For the path /p/PIC/instagram.com/p, split("/") gives "", "p", "PIC", and so on.
            // Index 2 is therefore the post code, and the canonical link names user tester and
            // post PIC.
            val page = """<html><head><meta property="og:type" content="$type">
                <meta property="og:image" content="http://127.0.0.1:$port/media/photo.jpg">
                <meta property="og:video" content="http://127.0.0.1:$port/media/clip.mp4">
                ${if (canonical) "<link rel=\"canonical\" href=\"https://www.instagram.com/tester/p/${ex.requestURI.path.split("/")[2]}/\">" else ""}
                </head><body></body></html>""".toByteArray()
            ex.sendResponseHeaders(200, page.size.toLong())
            ex.responseBody.use { it.write(page) }
        }
        http.createContext("/media/") { ex ->
            mediaHits.incrementAndGet()
            val body = if (ex.requestURI.path.endsWith(".mp4")) video else photo
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use {
                // The body goes out in two parts: for the video, 20,000 bytes, a flush, a wait on
                // release, then the other 20,000. For an odd size n, the second part is n - n/2
                // bytes, so no byte is lost.
                it.write(body, 0, body.size / 2)
                it.flush()
                if (body === video) release.await(10, TimeUnit.SECONDS)
                it.write(body, body.size / 2, body.size - body.size / 2)
            }
        }
        http.start()
        server = http
        return port
    }

    private fun copy(text: String) =
        app.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText("link", text))

    /** A loopback link still holding "instagram.com/p", whose fifth "/"-piece is [code]. */
    private fun link(port: Int, code: String) = "http://127.0.0.1:$port/p/$code/instagram.com/p"

    private fun saved(name: String) = File(Environment.getExternalStorageDirectory(), "A1 Instagram/$name")

    /**
     * The first notification on the download-complete channel, or null while none has been posted.
     */
    private fun completion(): Notification? = notifications.allNotifications
        .firstOrNull { it.channelId == "com.zentazo.a1statussaver.aplus_downloade.download_complete" }

    private fun assertCompletion(name: String) {
        val done = completion()!!
        assertEquals(name, done.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(listOf("Share", "Open"), done.actions.map { it.title.toString() })
    }

    @Test
    fun switchStartsAndStopsTheService() {
        val activity = openTab()
        val running = switchOn(activity)
        service!!.startCommand(0, 2) // started again while on: its earlier clipboard watcher goes

        assertTrue(InstaSaveService.isRunning)
        assertEquals("Insta Saver is on",
            shadowOf(running).lastForegroundNotification.extras.getString(Notification.EXTRA_TITLE))
        assertTrue(texts(activity.window.decorView).contains("Insta Saver is on"))

        activity.findViewById<Switch>(R.id.insta_save_switch).performClick()
        idle()
        assertFalse(InstaSaveService.isRunning)
        assertTrue(generateSequence { shadowOf(app).nextStoppedService }
            .any { it.component!!.className == InstaSaveService::class.java.name })
        assertTrue(texts(activity.window.decorView).contains("Insta Saver is off"))

        // the phone ends the stopped service: a post link copied afterwards fetches nothing
        val port = serve("image")
        // Destroying the controller plays the system ending the stopped service. The 50 rounds of
        // idle and a 20 ms sleep give any leftover clipboard watcher about a second to react.
        service!!.destroy()
        service = null
        copy(link(port, "PIC"))
        repeat(50) { idle(); Thread.sleep(20) }
        assertEquals(0, pageHits.get())
    }

    @Test
    fun notificationStopActionStopsServiceAndTurnsSwitchOff() {
        val activity = openTab()
        val running = switchOn(activity)
        val stop = shadowOf(running).lastForegroundNotification.actions.single()
        assertEquals("Turn off", stop.title.toString())

        // Sending the action's PendingIntent only records a service start, so the test delivers
        // that intent to the running instance as a second start command.
        stop.actionIntent.send()
        service!!.withIntent(started()).startCommand(0, 2)
        idle()

        assertFalse(InstaSaveService.isRunning)
        // The service must stop itself and leave the foreground, and the tab's switch must follow
        // it to off.
        assertTrue(shadowOf(running).isStoppedBySelf)
        assertTrue(shadowOf(running).isForegroundStopped)
        assertFalse(activity.findViewById<Switch>(R.id.insta_save_switch).isChecked)

        // the stop action reaching a new instance (the process was killed) ends it cleanly
        Robolectric.buildService(InstaSaveService::class.java, shadowOf(stop.actionIntent).savedIntent)
            .create().startCommand(0, 1).destroy()
    }

    @Test
    fun howToUseShowsItsDialog() {
        val activity = openTab()
        activity.findViewById<View>(R.id.how_to_use_btn).performClick()
        idle()

        val dialog = (activity.supportFragmentManager.findFragmentByTag("dialog.tag") as InfoDialogs).dialog
        assertTrue(dialog!!.isShowing)
        assertTrue(shadowOf(dialog as AlertDialog).title.startsWith("How To Use"))
    }

    @Test
    fun openIgStartsInstagramOrItsWebsite() {
        val activity = openTab()
        activity.findViewById<View>(R.id.openIgBtn).performClick()
        assertEquals("https://www.instagram.com", shadowOf(activity).nextStartedActivity.dataString)

        val ig = ComponentName("com.instagram.android", "com.instagram.android.Launcher")
        val packages = shadowOf(activity.packageManager)
        // Registers a package with a launcher activity, so the second click resolves to that
        // component instead of the website.
        packages.installPackage(PackageInfo().apply {
            packageName = ig.packageName
            applicationInfo = ApplicationInfo().apply { packageName = ig.packageName }
        })
        packages.addActivityIfNotPresent(ig)
        packages.addIntentFilterForActivity(ig,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })

        activity.findViewById<View>(R.id.openIgBtn).performClick()

        assertEquals(ig, shadowOf(activity).nextStartedActivity.component)
    }

    @Test
    fun offlineOtherTextDoesNothingAndPostLinkToasts() {
        switchOn(openTab())
        val port = serve("image")
        val before = notifications.size()
        // An active network reported as DISCONNECTED makes the phone look offline to the service.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI,
                0, true, NetworkInfo.State.DISCONNECTED))

        copy("https://www.instagram.com/someone/")
        idle()
        assertNull(ShadowToast.getLatestToast())

        copy(link(port, "PIC"))
        idle()
        assertEquals("Turn on the internet to download", ShadowToast.getTextOfLatestToast())
        // Offline, the post link gets only the toast: no new notification and no media request.
        assertEquals(before, notifications.size())
        assertEquals(0, mediaHits.get())
    }

    @Test
    fun copiedPostLinkDownloadsWithProgressThenCompletion() {
        switchOn(openTab())
        val port = serve("video")

        copy(link(port, "VID"))
        waitFor("progress notification") {
            // Reads as (progress ?: 0) > 0, since elvis binds tighter than >. A missing progress
            // notification, id 5000, counts as zero.
            notifications.getNotification(5000)?.extras?.getInt(Notification.EXTRA_PROGRESS, 0) ?: 0 > 0
        }
        assertEquals("Download started", ShadowToast.getTextOfLatestToast())
        // The video response is held at its halfway point until here, which is what makes a
        // partial progress visible above.
        release.countDown()
        waitFor("completion notification") { completion() != null }

        // The saved name joins the canonical link's user part, tester, with the post code in
        // parentheses and .mp4 for a video page.
        val file = saved("tester(VID).mp4")
        assertArrayEquals(video, file.readBytes())
        assertCompletion(file.name)
        // Once the download is done, the progress notification with id 5000 is gone and the file
        // has been passed to the media scanner.
        assertNull(notifications.getNotification(5000))
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.path))
    }

    @Test
    fun eachCompletionSharesItsOwnFile() {
        switchOn(openTab())
        val port = serve("image")
        copy(link(port, "ONE"))
        waitFor("first completion") { completion() != null }
        Thread.sleep(1000) // the notification id is the second of completion: keep both shown

        copy(link(port, "TWO"))
        fun completion(name: String) = notifications.allNotifications
            .firstOrNull { it.extras.getString(Notification.EXTRA_TEXT) == name }
        waitFor("second completion") { completion("tester(TWO).jpg") != null }

        for (name in listOf("tester(ONE).jpg", "tester(TWO).jpg")) {
            // Each Share action's PendingIntent must still be live and must carry a stream URI
            // ending in its own file's name, not the other download's.
            val share = shadowOf(completion(name)!!.actions[0].actionIntent)
            assertFalse(share.isCanceled)
            assertTrue(share.savedIntent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.path!!.endsWith("/$name"))
        }
    }

    @Test
    fun pageWithoutCanonicalLinkSavesUnderThePostCode() {
        switchOn(openTab())
        val port = serve("image", canonical = false)

        copy(link(port, "PIC"))
        waitFor("completion notification") { completion() != null }
        // Without a canonical link there is no user part, so the file is named from the post code
        // alone.
        assertArrayEquals(photo, saved("(PIC).jpg").readBytes())
    }

    @Test
    fun postAlreadySavedShowsCompletionWithoutDownloading() {
        switchOn(openTab())
        val port = serve("image")
        val file = saved("tester(PIC).jpg")
        file.parentFile!!.mkdirs()
        file.writeBytes(photo)
        assertTrue(file.length() > 6 * 1024)

        copy(link(port, "PIC"))
        waitFor("completion notification") { completion() != null }

        assertCompletion(file.name)
        // No media request is made: the existing file counts as already saved, yet the completion
        // notification still appears.
        assertEquals(0, mediaHits.get())
    }
}
