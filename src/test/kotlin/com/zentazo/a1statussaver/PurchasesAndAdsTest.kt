/*
 * Exercises MainActivity's billing, ads and consent handling under Robolectric, where no billing
 * service is available and ad requests are observed through the log. Before each test, the
 * PrefsManager and SelectionState singletons are cleared by reflection and the activity is set up
 * fresh. The log is then emptied, so assertions see only what the test caused. The private
 * billingManager field is read by reflection.
 */
package com.zentazo.a1statussaver

import android.Manifest
import android.os.Looper
import android.util.Base64
import android.view.View
import app.billing.manager.BillingManager
import app.data.PrefsManager
import app.data.SelectionState
import app.listeners.ConsentListener
import c.b.a.a.c_2
import c.b.a.a.g
import com.android.billingclient.api.ProxyBillingActivity
import com.google.ads.consent.ConsentStatus
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.zentazo.a1statussaver.Activities.MainActivity
import java.security.KeyPairGenerator
import java.security.Signature
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog

/** Purchases (no store here: nothing is ever paid), ads (none is served) and consent. */
@RunWith(RobolectricTestRunner::class)
class PurchasesAndAdsTest {

    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()

    private fun field(owner: Class<*>, name: String) = owner.getDeclaredField(name).apply { isAccessible = true }

    @Before
    fun startMainActivityInFreshProcess() {
        // Sets each singleton's static instance to null, so settings and selections from an
        // earlier test do not leak in.
        for (singleton in listOf(PrefsManager::class.java, SelectionState::class.java)) field(singleton, "instance").set(null, null)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        ShadowLog.clear()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun billingManager() = field(MainActivity::class.java, "billingManager").get(activity) as BillingManager

    private fun drawerAction(id: Int) {
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0)
        idle()
    }

    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    /** The ad loads the ads stand-in logged, as "kind extras". */
    private fun adLoads() = logs("AdsStandIn").filter { " load," in it }
        .map { it.substringBefore(' ') + " " + it.substringAfter("extras: ").substringBefore(';') }

    private val data = """{"productId":"buy_app","purchaseToken":"t"}"""

    /** A purchase signed with a key of our own, which is not the app's. */
    private fun foreignPurchase() = g(data, Base64.encodeToString(Signature.getInstance("SHA1withRSA").run {
        // A fresh 2048-bit RSA key signs the JSON with SHA1withRSA, and flags 0 give Base64 with
        // the default alphabet and line wrapping.
        initSign(KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair().private)
        update(data.toByteArray())
        sign()
    }, 0))

    private fun assertAdsOnAndPremiumOffered() {
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.adViewMain).visibility)
        assertTrue(activity.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.premium_item).isVisible)
    }

    @Test
    fun premiumAndDonateItemsRunPurchaseFlowThatEndsUnpaid() {
        for (id in listOf(R.id.nav_premium_forever, R.id.nav_premium_monthly, R.id.nav_donate)) drawerAction(id)

        // Each of the three drawer items is turned away once by the billing client, and none gets
        // as far as starting the billing activity.
        assertEquals(3, logs("BillingClient").count { it == "Billing service unavailable on device." })
        assertTrue(generateSequence { shadowOf(activity).nextStartedActivity }
            .none { it.component?.className == ProxyBillingActivity::class.java.name })
        assertAdsOnAndPremiumOffered()
    }

    @Test
    fun verifyPurchasesDropsForeignSignaturesAndGarbage() {
        assertEquals(emptyList<g>(), billingManager().verifyPurchases(listOf(foreignPurchase())))
        // A signature that is not Base64, 256 bytes of 1s, the length of a 2048-bit RSA signature,
        // and an empty pair must all be dropped.
        val garbage = listOf(g(data, "%% not base64 %%"), g(data, Base64.encodeToString(ByteArray(256) { 1 }, 0)), g("", ""))
        assertEquals(emptyList<g>(), billingManager().verifyPurchases(garbage))
    }

    @Test
    fun purchasesUpdateWithNothingVerifiedKeepsAdsAndRequestsThem() {
        // With only an unverifiable purchase the app stays free: ads remain, and one banner and
        // one interstitial are requested without extras.
        billingManager().a(0, mutableListOf(foreignPurchase()))
        idle()

        assertAdsOnAndPremiumOffered()
        assertEquals(listOf("AdView no extras", "InterstitialAd no extras"), adLoads())
    }

    @Test
    fun consentStatusesChoosePersonalizedOrNonPersonalizedAdsOrTheForm() {
        // Personalized consent requests ads without extras, and non-personalized adds npa=1 for
        // the AdMob adapter; the log is cleared after each round.
        for ((status, extras) in listOf(ConsentStatus.PERSONALIZED to "no extras", ConsentStatus.NON_PERSONALIZED to "AdMobAdapter{npa=1}")) {
            ConsentListener(activity).onConsentInfoUpdated(status)
            idle()
            assertEquals(listOf("AdView $extras", "InterstitialAd $extras"), adLoads())
            ShadowLog.clear()
        }
        ConsentListener(activity).onConsentInfoUpdated(ConsentStatus.UNKNOWN)
        idle()
        // Unknown consent goes for the consent form, which cannot be fetched here, and requests no
        // ads.
        assertTrue(logs("ConsentStandIn").any { it.startsWith("no consent form can be fetched") })
        assertEquals(emptyList<String>(), adLoads())
    }

    @Test
    fun everyFifthTabChangeOrDrawerActionTriesInterstitialThenRewarded() {
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        val tries = mutableListOf<Int>()
        for (action in 1..10) {
            // Even actions share from the drawer; odd actions flip between tabs 0 and 1, since 1 -
            // position swaps them.
            if (action % 2 == 0) drawerAction(R.id.nav_share)
            else tabs.getTabAt(1 - tabs.selectedTabPosition)!!.select().also { idle() }
            if (adLoads().isNotEmpty()) {
                tries.add(action)
                assertEquals(listOf("InterstitialAd no extras", "RewardedVideoAd no extras"), adLoads())
            }
            ShadowLog.clear()
        }
        // Ad attempts come on the fifth and tenth actions of both kinds taken together, not on the
        // fifth of either kind.
        assertEquals(listOf(5, 10), tries)
    }

    @Test
    fun leavingTheActivityEndsTheBillingConnection() {
        val client = billingManager().billingClient as c_2

        controller.pause().stop().destroy()
        assertEquals(3, client.a_4)
        // The Crashlytics tag must stay empty: ending the activity logs nothing there.
        assertEquals(emptyList<String>(), logs("Crashlytics"))
    }
}
