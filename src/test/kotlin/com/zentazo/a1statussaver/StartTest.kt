/*
 * Starts MainActivity in Robolectric twice: once with both storage permissions granted, once with
 * none. It checks what each start leaves behind. The granted case sets the activity up, drains the
 * main looper and checks views found by id. It then collects the visible texts and paints the
 * decor view into a PNG. Native graphics mode is what lets that drawing produce real pixels.
 */
package com.zentazo.a1statussaver

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.zentazo.a1statussaver.Activities.MainActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start: MainActivity as the phone opens it. With storage permission it shows the toolbar,
 * the drawer and the two tabs; this test also prints the texts on screen and writes
 * target/main-screen.png (README's start command).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {

    /**
     * Walks the tree depth first, in child order. A shown, non-empty TextView gives its text, a
     * ViewGroup gives its children's texts and any other view gives nothing. isShown is false
     * under a hidden ancestor, so labels in hidden parts are left out.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> if (view.isShown && view.text.isNotEmpty()) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun startsWithTabsAndDrawerWhenStorageIsGranted() {
        // Permissions are granted before the activity is built, because the denied test shows that
        // the activity acts on them during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs the tasks already due on the main looper, so work posted during setup is done
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle()

        assertNotNull(activity.supportActionBar)
        assertTrue(activity.findViewById<View>(R.id.drawer_layout) is DrawerLayout)
        assertTrue(activity.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_share) != null)
        assertEquals(2, activity.findViewById<TabLayout>(R.id.tabLayout).tabCount)
        // The tab count and the pager's page count must both be 2.
        assertEquals(2, activity.findViewById<ViewPager>(R.id.view_pager).adapter!!.count)

        val root = activity.window.decorView
        println("Texts on screen: " + texts(root))
        // The decor view has a size only because setup laid it out; createBitmap throws on a width
        // or height of zero.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, and the target folder must already exist
        // or opening the stream fails; use closes the stream even if compress throws.
        File("target/main-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun closesWhenStorageIsDenied() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        // With nothing granted, the activity finishes without setting an adapter on the pager.
        assertTrue(activity.isFinishing)
        assertEquals(null, activity.findViewById<ViewPager>(R.id.view_pager).adapter)
    }
}
