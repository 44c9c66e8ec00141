/*
 * Drives the status-watching feature in Robolectric: the notification switch in the drawer menu,
 * the foreground service it asks the system to start, the notification posted when a file lands in
 * the status folder, the first-visit drawer and the boot broadcast. Robolectric only records
 * service start and stop requests, so runStartedService takes the recorded intent and builds the
 * service by hand. start() must run before switch() or the drawer helper is used. The on/off
 * choice is read back from the PrefsManager store, whose singleton is cleared before each test.
 */
package com.zentazo.a1statussaver

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.os.Looper
import android.widget.Switch
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.data.PrefsManager
import com.google.android.material.navigation.NavigationView
import com.zentazo.a1statussaver.Activities.MainActivity
import com.zentazo.a1statussaver.ObserveFile.WhatsAppStatusFileObserverService
import java.io.File
import java.time.Duration
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The drawer switch, the watching service, its notifications, the first visit, the boot start. */
@RunWith(RobolectricTestRunner::class)
class StatusNotificationsTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The folder is under Robolectric's external storage. Tests that need it create it with
     * mkdirs, and serviceStopsItselfWithoutStatusFolder relies on it being absent.
     */
    private val statusFolder get() = File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses")
    /**
     * Set by start(). switch() and drawerOpenAfterDelays throw if they are called before it.
     */
    private lateinit var activity: MainActivity

    /**
     * Runs only the tasks due now; delayed tasks need idleFor, which moves the fake clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The test treats true under this key as the switch being on.
     */
    private fun notificationsOn() = PrefsManager.getInstance(app).prefStore.getBoolean("OBSERVE_WHATSAPP_DIRECTORY_SERVICE_TINY_DB_KEY")

    /**
     * isAccessible lets the reflected field be read and written even when it is private.
     */
    private fun field(owner: Class<*>, name: String) = owner.getDeclaredField(name).apply { isAccessible = true }

    /**
     * Field.set with a null owner writes a static field. Clearing it before every test keeps one
     * test's PrefsManager state from reaching the next.
     */
    @Before
    fun freshProcess() = field(PrefsManager::class.java, "instance").set(null, null) // a process-wide singleton

    /**
     * Calling it again builds a new activity and replaces the field while the stored preferences
     * stay; firstVisitOpensDrawerAndTurnsNotificationsOn uses this.
     */
    private fun start() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
    }

    /**
     * The switch is the action view of a menu item; the cast fails if that view is any other
     * widget.
     */
    private fun switch() =
        activity.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.status_notif_switch).actionView as Switch

    /** Lets the first-visit delays pass, then draws frames as a phone does (the drawer slides only when drawn). */
    private fun drawerOpenAfterDelays(): Boolean {
        // Moves the fake clock 2000 ms and runs every task due by then. The test assumes the
        // first-visit delays fit in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        // The 1x1 canvas only exists so that draw() runs and advances the drawer's slide; what is
        // painted is thrown away.
        val canvas = Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        // 25 frames of 16 ms give about 400 ms of animation time.
        repeat(25) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            activity.window.decorView.draw(canvas)
        }
        return activity.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)
    }

    /**
     * peek leaves the intent queued so runStartedService can take it next; component!! fails on an
     * implicit intent.
     */
    private fun assertServiceStarted() = assertEquals(WhatsAppStatusFileObserverService::class.java.name,
        shadowOf(app).peekNextStartedService().component!!.className)

    /** Runs the service the app asked the phone to start, as the phone would. */
    private fun runStartedService(): WhatsAppStatusFileObserverService {
        assertServiceStarted()
        // nextStartedService takes the intent off the queue. create then startCommand(flags 0,
        // startId 1) replays a first start as the system would.
        return Robolectric.buildService(WhatsAppStatusFileObserverService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1).get()
    }

    private fun switchOnAndRunService(): WhatsAppStatusFileObserverService {
        start()
        switch().performClick()
        // Lets work posted by the click handler run before the started services are read.
        idle()
        return runStartedService()
    }

    /**
     * single() throws on zero or several actions, so this also checks that there is exactly one.
     */
    private fun stopAction(service: Service) = shadowOf(service).lastForegroundNotification.actions.single()

    @Test
    fun switchOnSavesChoiceAndStartsForegroundServiceWithStopAction() {
        // The folder must exist before the service starts; without it the service stops itself.
        statusFolder.mkdirs()
        val service = switchOnAndRunService()

        assertTrue(notificationsOn())
        assertEquals(app.getString(R.string.new_status_be_notified),
            shadowOf(service).lastForegroundNotification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(app.getString(R.string.turn_off), stopAction(service).title.toString())
        // The service is still running after its start.
        assertFalse(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun fileInWatchedFolderPostsNewStatusNotification() {
        statusFolder.mkdirs()
        switchOnAndRunService()
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        // No notification may exist under this id before a file is written.
        assertNull(manager.getNotification(8008135))

        File(statusFolder, "new.jpg").writeText("x")
        // Robolectric's ShadowFileObserver reports the file from its own thread.
        for (i in 0 until 100) {
            // Polls at most 100 times, 100 ms apart, about 10 s in all. idle runs main-looper
            // tasks, the sleep gives the observer's thread time, and the loop ends at the first
            // notification.
            idle()
            if (manager.getNotification(8008135) != null) break
            Thread.sleep(100)
        }
        assertEquals(app.getString(R.string.new_status_available),
            manager.getNotification(8008135)?.extras?.getString(Notification.EXTRA_TEXT))
    }

    @Test
    fun switchOffAndNotificationStopActionStopTheService() {
        statusFolder.mkdirs()
        val service = switchOnAndRunService()
        // A second start with startId 2. The stop checked below has to work after a repeated start
        // too.
        service.onStartCommand(Intent(app, WhatsAppStatusFileObserverService::class.java), 0, 2) // started again
        // Drains earlier stop records, so the next read shows only what the switch-off causes.
        while (shadowOf(app).nextStoppedService != null) Unit

        // The switch is on at this point, so this click turns it off.
        switch().performClick()
        idle()
        assertFalse(notificationsOn())
        assertEquals(WhatsAppStatusFileObserverService::class.java.name, shadowOf(app).nextStoppedService?.component?.className)

        // Fires the notification's action. Robolectric records the resulting service start instead
        // of delivering it, so the next line hands that intent to the service.
        stopAction(service).actionIntent.send()
        service.onStartCommand(shadowOf(app).nextStartedService, 0, 2)
        assertTrue(shadowOf(service).isStoppedBySelf)
        // The service has to both stop itself and leave the foreground.
        assertTrue(shadowOf(service).isForegroundStopped)

        // the phone ends the stopped service: a status that arrives afterwards posts nothing
        service.onDestroy()
        // Written after onDestroy. About 2 s of idling and sleeping gives a still-live observer
        // time to post, so a null here shows the watching ended.
        File(statusFolder, "later.jpg").writeText("x")
        repeat(20) { idle(); Thread.sleep(100) }
        assertNull(shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(8008135))
    }

    @Test
    fun serviceStopsItselfWithoutStatusFolder() {
        // The folder is never created here, so the service finds no status folder.
        assertTrue(shadowOf(switchOnAndRunService()).isStoppedBySelf)
    }

    @Test
    fun firstVisitOpensDrawerAndTurnsNotificationsOn() {
        start()
        // The switch is still off before the first-visit delays run.
        assertFalse(switch().isChecked)

        assertTrue(drawerOpenAfterDelays())
        assertTrue(switch().isChecked)
        assertTrue(notificationsOn())
        assertServiceStarted()

        // A new activity on the same stored preferences, so this counts as a later visit.
        start() // a later visit keeps the drawer shut
        assertFalse(drawerOpenAfterDelays())
    }

    @Test
    fun bootBroadcastStartsTheService() {
        statusFolder.mkdirs()
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        // idle delivers the broadcast; the service start it requests is then taken by
        // runStartedService.
        idle()

        assertNotNull(shadowOf(runStartedService()).lastForegroundNotification)
    }
}
