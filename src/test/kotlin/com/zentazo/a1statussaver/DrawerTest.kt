/*
 * Robolectric tests of MainActivity's drawer items. select passes a menu item straight to the
 * navigation listener, idles the main looper and returns the intent it started, if any. Each test
 * then checks that intent or the screen it leads to. The contact-form test runs a local JDK
 * HttpServer whose reply status it can change, and the language test goes through LangaugeActivity
 * and back.
 */
package com.zentazo.a1statussaver

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.download.ViewIds
import com.codemybrainsout.ratingdialog.RatingDialog
import com.google.android.material.navigation.NavigationView
import com.google.android.material.textfield.TextInputLayout
import com.sun.net.httpserver.HttpServer
import com.zentazo.a1statussaver.Activities.ContactUs
import com.zentazo.a1statussaver.Activities.LangaugeActivity
import com.zentazo.a1statussaver.Activities.MainActivity
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URLDecoder
import java.util.Locale
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The drawer's items, selected through MainActivity's navigation listener. */
@RunWith(RobolectricTestRunner::class)
class DrawerTest {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun start(): MainActivity {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
    }

    private fun MainActivity.select(id: Int): Intent? {
        onNavigationItemSelected(findViewById<NavigationView>(R.id.nav_view).menu.findItem(id))
        idle()
        // nextStartedActivity returns null when the item started nothing, hence the nullable
        // return type.
        return shadowOf(this).nextStartedActivity
    }

    /**
     * The share item wraps an ACTION_SEND carrying the app's text string in a chooser.
     */
    @Test
    fun shareStartsAChooserWithTheText() {
        val activity = start()
        val chooser = activity.select(R.id.nav_share)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals(activity.getString(R.string.wateramark_text), share.getStringExtra(Intent.EXTRA_TEXT))
    }

    /**
     * With five starts already saved, the first start shows the rating dialog. After it is
     * dismissed, the drawer item shows a fresh one.
     */
    @Test
    fun rateShowsTheRatingDialogFromTheDrawerAndOnTheFifthStart() {
        // The library counts starts in its own preferences and shows the start dialog when the count reaches 5
        app.getSharedPreferences("RatingDialog", Context.MODE_PRIVATE).edit().putInt("session_count", 5).commit()
        val activity = start()
        val atStart = ShadowDialog.getLatestDialog()
        assertTrue(atStart is RatingDialog && atStart.isShowing)
        atStart.dismiss()

        activity.select(R.id.nav_rate_app)
        val fromDrawer = ShadowDialog.getLatestDialog()
        assertTrue(fromDrawer !== atStart && fromDrawer is RatingDialog && fromDrawer.isShowing)
    }

    /**
     * The server binds port 0 to take any free port and records each raw query. status is read on
     * every request, so the test decides each reply. contactAt commits the address synchronously,
     * and ContactUs reads it at each send.
     */
    @Test
    fun contactUsFormRefusesEmptyFieldsAndSendsToTheServer() {
        val queries = LinkedBlockingQueue<String>()
        var status = 500
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/send") { exchange ->
            queries.add(exchange.requestURI.rawQuery)
            // A length of -1 tells HttpServer the response has no body.
            exchange.sendResponseHeaders(status, -1)
            exchange.close()
        }
        server.start()
        fun contactAt(port: Int) = PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("contact_us_url", "http://127.0.0.1:$port/send").commit()
        try {
            contactAt(server.address.port)
            val started = start().select(R.id.nav_contact_us)!!
            assertEquals(ContactUs::class.java.name, started.component!!.className)
            val form = Robolectric.buildActivity(ContactUs::class.java, started).setup().get()
            // Clicks send and waits up to 5 seconds for the server to see a query. It then idles
            // the main looper for up to about a second until a toast shows, and returns the
            // decoded query or null.
            fun send(): String? {
                form.findViewById<View>(ViewIds.send_btn).performClick()
                val query = queries.poll(5, TimeUnit.SECONDS)
                repeat(50) { if (ShadowToast.shownToastCount() == 0) { Thread.sleep(20); idle() } }
                return query?.let { URLDecoder.decode(it, "UTF-8") }
            }

            // Email is left empty, so the click only sets its error and no request reaches the
            // server.
            form.findViewById<EditText>(ViewIds.nameEditText).setText("Ann")
            form.findViewById<EditText>(ViewIds.msgEditText).setText("Hello & thanks")
            form.findViewById<View>(ViewIds.send_btn).performClick()
            assertNotNull(form.findViewById<TextInputLayout>(ViewIds.emailInputLayout).error)
            assertNull(queries.poll(300, TimeUnit.MILLISECONDS))

            form.findViewById<EditText>(ViewIds.emailEditText).setText("ann@mail.test")
            // The server's starting status of 500 counts as not sent, and the form stays open.
            assertEquals("name=Ann&email=ann@mail.test&message=Hello & thanks", send())
            assertEquals(form.getString(R.string.message_not_sent), ShadowToast.getTextOfLatestToast())
            assertFalse(form.isFinishing)

            // an unreachable address is a message not sent
            contactAt(ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort })
            // Toasts are cleared so the latest toast comes from this send.
            ShadowToast.reset()
            assertNull(send())
            assertEquals(form.getString(R.string.message_not_sent), ShadowToast.getTextOfLatestToast())
            contactAt(server.address.port)

            ShadowToast.reset()
            // A 200 reply shows the sent message and finishes the form.
            status = 200
            send()
            assertEquals(form.getString(R.string.message_sent), ShadowToast.getTextOfLatestToast())
            assertTrue(form.isFinishing)
        } finally {
            server.stop(0)
        }
    }

    /**
     * The privacy item opens the policy page with ACTION_VIEW.
     */
    @Test
    fun privacyPolicyOpensThePolicyPage() {
        val view = start().select(R.id.privacy_policy)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://policy-site.example/privacy-and-policy", view.dataString)
    }

    @Test
    fun chosenLanguageRestartsMainActivityWithThatLocale() {
        val before = Locale.getDefault()
        try {
            val main = start()
            val request = main.select(R.id.nav_lang)!!
            val languages = Robolectric.buildActivity(LangaugeActivity::class.java, request).setup().get()
            val list = languages.findViewById<RecyclerView>(ViewIds.lang_rv)
            // Row 1 is the second entry in the language list, whose codes are es and ES.
            list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
            val result = shadowOf(languages).resultIntent
            assertEquals(Activity.RESULT_OK, shadowOf(languages).resultCode)
            assertTrue(languages.isFinishing)

            // Passing the result back makes MainActivity finish and start itself again, with the
            // chosen locale as the default and in its configuration.
            shadowOf(main).receiveResult(request, Activity.RESULT_OK, result)
            assertTrue(main.isFinishing)
            assertEquals(MainActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
            assertEquals(Locale("es", "ES"), Locale.getDefault())
            assertEquals(Locale("es", "ES"), main.resources.configuration.locales[0])
        } finally {
            Locale.setDefault(before)
        }
    }
}
