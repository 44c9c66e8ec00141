/*
 * Hosts the app's main screen: a tabbed pager behind a storage permission check, a navigation
 * drawer, and banner, interstitial and rewarded ads shaped by ad consent and purchase state.
 * onCreate wires views, ads, billing, consent, permissions and the notification switch; later
 * lifecycle and listener callbacks react to taps, consent answers, purchase results and language
 * changes. The personalizedAds flag decides how every ad request is built, and the shared
 * SelectionState singleton's selectionMode gates ad counting and the consent form. That flag is
 * set from restored or verified purchases. Chat requests are turned into deep links or shareable
 * links, and the last phone and message are saved for the next dialog.
 */
package com.zentazo.a1statussaver.Activities

import android.Manifest
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ShareCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager.widget.ViewPager

import app.actions.ErrorCallback
import app.actions.RewardedVideoListener
import app.adapter.StatusPagerAdapter
import app.billing.manager.BillingManager
import app.download.dialog.ClickToChatDialog
import app.fragments.InstaSaveFragment
import app.listeners.ConsentListener
import app.listeners.CopyClickListener
import app.listeners.InterstitialAdListener
import app.data.PrefsManager
import app.data.SelectionState

import com.codemybrainsout.ratingdialog.RatingDialog

import com.crashlytics.android.Crashlytics
import com.zentazo.a1statussaver.InstaSaveService
import com.zentazo.a1statussaver.ObserveFile.WhatsAppStatusFileObserverService
import com.zentazo.a1statussaver.R
import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentFormListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission

import es.dmoral.toasty.Toasty
import java.net.URL
import java.util.Locale

/**
 * Main activity that also serves as the callback target for billing updates, the downloader
 * toggle, the click-to-chat dialog, drawer item selection and error reports.
 */
class MainActivity :
        AppCompatActivity(),
        BillingManager.UpdateListener,
        InstaSaveFragment.ToggleListener,
        ClickToChatDialog.ClickToChatListener,
        NavigationView.OnNavigationItemSelectedListener,

        ErrorCallback {


    /**
     * Starts true, so requests are personalized until a consent answer or purchase state calls
     * setPersonalizedAds with false.
     */
    private var personalizedAds = true
    private lateinit var navMenu: Menu
    private lateinit var navNotificationSwitch: Switch
    private lateinit var pagerAdapter: StatusPagerAdapter


    /**
     * Assigned in requestConsent just before load(), and onConsentFormLoaded reads it, so it is
     * never touched before a form has been built.
     */
    private lateinit var consentForm: ConsentForm

    private lateinit var adView : AdView
    private lateinit var billingManager: BillingManager
    private lateinit var rootActivityLayout: CoordinatorLayout
    private lateinit var viewPager: ViewPager
    private lateinit var tabLayout: TabLayout
    private lateinit var navigationView: NavigationView
    private lateinit var drawerLayout: DrawerLayout

    private lateinit var interstitialAd: InterstitialAd


    private lateinit var rewardedVideoAd: RewardedVideoAd

    /**
     * Shared constants and static-style entry points that forward to the instance methods of the
     * MainActivity they are given.
     */
    companion object {
        private val logTag ="MainActivity"
        val languageRequestCode = 30
        val folderName ="/A1 Instagram/"
        val Click2ChatMsgKey ="click2chat_msg_key"
        val Click2ChatPhoneKey ="click2chat_phone_no_key"
        val jpgMime = "image/jpg"
        val mp4Mime = "video/mp4"
        val VIDEO_EXTENSION = ".mp4"

        fun getLogTag() = logTag

        fun applyPersonalizedAds(activity: MainActivity, flag: Boolean) = activity.setPersonalizedAds(flag)

        fun launchConsentForm(activity: MainActivity) = activity.requestConsent()

        fun loadInterstitial(activity: MainActivity) = activity.requestInterstitial()

        fun onSaveImage() {
            Log.d(logTag, "Save Image")
        }

        fun onSaveVideo() {
            Log.d(logTag, "Save Video")
        }


    }

    /**
     * Only logs banner lifecycle events; a fresh instance is attached on each setPersonalizedAds
     * call.
     */
    private class BannerAdListener: AdListener() {

        override fun onAdClosed() {
            Log.d(MainActivity::class.java.simpleName, "onAdClosed BannerAd")

        }

        override fun onAdFailedToLoad(iError: Int) {
            Log.d(MainActivity::class.java.simpleName, "onAdFailedToLoad BannerAd - ErrorCode = $iError")
        }


        override fun onAdLoaded() {
            Log.d(MainActivity::class.java.simpleName, "onAdLoaded BannerAd")
        }
    }




    /**
     * Builds a consent form offering personalized, non-personalized and ad-free choices, then
     * loads it; the form shows itself from onConsentFormLoaded once loading completes.
     */
    fun requestConsent() {
        val privacyUrl = URL("https://consent-policy.example/privacy-policy")


        val builder = ConsentForm.Builder(this, privacyUrl)
            .withListener(object : ConsentFormListener() {

                override fun onConsentFormClosed(status: ConsentStatus?, userPrefersAdFree: Boolean) {

                    super.onConsentFormClosed(status, userPrefersAdFree)


                    Log.d(logTag,"Requesting Consent: onConsentFormClosed")

                    // Choosing ad-free skips the ad settings entirely and starts the monthly
                    // subscription purchase instead.
                    if (userPrefersAdFree) {
                        // Buy Ad Free Instead
                        launchPurchase(BillingManager.monthlyVipSku, "subs")
                        Log.d(logTag,"Requesting Consent: User prefers AdFree")


                    } else {
                        Log.d(logTag,"onConsentFormClosed. Consent Status = $status")

                        // UNKNOWN is treated the same as PERSONALIZED; a null status leaves the
                        // current ad setup unchanged.
                        when (status) {

                            ConsentStatus.NON_PERSONALIZED -> {
                                setPersonalizedAds(false)
                            }
                            ConsentStatus.PERSONALIZED ->
                                setPersonalizedAds(true)
                            ConsentStatus.UNKNOWN -> {
                                setPersonalizedAds(true)
                            }
                            null -> Unit
                        }
                    }
                }

                override fun onConsentFormOpened() {
                    super.onConsentFormOpened()
                    Log.d(logTag,"Requesting Consent: onConsentFormOpened")

                }

                override fun onConsentFormLoaded() {
                    Log.d(logTag,"Requesting Consent: onConsentFormLoaded")

                    // The form is only shown while selectionMode is false, which
                    // updatePremiumState sets after checking purchases, so paying users are not
                    // prompted.
                    if (!SelectionState.getInstance().selectionMode) {
                        consentForm.show()
                    }

                }

                // On a form error the stored consent status is set to PERSONALIZED; no ad load is
                // started from this callback.
                override fun onConsentFormError(s: String?) {
                    val consentInformation = ConsentInformation.getInstance(this@MainActivity.applicationContext)
                    consentInformation.setConsentStatus(ConsentStatus.PERSONALIZED)
                    Log.d(logTag,"Requesting Consent: onConsentFormError. $s")


                }

            })
            .withPersonalizedAdsOption()
            .withNonPersonalizedAdsOption()
            .withAdFreeOption()
        // If building or loading throws, ads are loaded with personalized requests so the screen
        // still gets ads.
        try {
            consentForm = builder.build()
            consentForm.load()
        } catch (e: Exception) {
            setPersonalizedAds(true)


        }
    }

    /**
     * Every ad load in this class goes through here, so the current personalizedAds value decides
     * how banners, interstitials and rewarded videos are requested.
     */
    private fun buildAdRequest(): AdRequest {

        return if (personalizedAds) // パーソナライズ広告が表示されるようにリクエストを行う例
            AdRequest.Builder()
                .build()
        else { // 非パーソナライズ広告が表示されるようにリクエストを行う例
            AdRequest.Builder()
                .addNetworkExtrasBundle(
                        AdMobAdapter::class.java, Bundle().apply {
                        putString(
                            "npa",
                            "1"
                        )
                    }
                )
                .build()

        }

    }


    /**
     * A new Keys holder is built on each call from the singleton PrefsManager, giving access to
     * the preference store and its key names.
     */
    fun getPrefsHolder() : PrefsManager.Keys = PrefsManager.getInstance(this.applicationContext).Keys()


    /**
     * Skips the request while a load is already in progress, so repeated triggers do not overlap.
     */
    fun requestInterstitial() {
        if (!interstitialAd.isLoading) {
            interstitialAd.loadAd(buildAdRequest())
        }
    }



    // Kept so that onPause removes the same instance that onResume added
    private var viewPagerListener: TabLayout.TabLayoutOnPageChangeListener? = null


    /**
     * Uses startForegroundService so the observer can be started from the background on newer
     * platform versions.
     */
    private fun startStatusService() {
        ContextCompat.startForegroundService(this, Intent(this, WhatsAppStatusFileObserverService::class.java))
    }


    /**
     * Returns whatever stopService reports, which is true only if a running service was stopped.
     */
    private fun stopStatusService() : Boolean {
        return  stopService(Intent(this, WhatsAppStatusFileObserverService::class.java))
    }


    /**
     * Shows a long snackbar on the root layout whose OK action dismisses it.
     */
    private fun showSnackbar(text: String) {
        val snack = Snackbar.make(rootActivityLayout, text, Snackbar.LENGTH_LONG)
        snack.setAction(getString(android.R.string.ok), SnackbarDismissListener(snack))
        snack.setActionTextColor(Color.parseColor("#00DDFF"))
        snack.show()
    }

    private class SnackbarDismissListener(private val snackbar: Snackbar) : View.OnClickListener {

        override fun onClick(view: View?) {
            snackbar.dismiss()
        }

    }


    /**
     * The pager adapter is only created after the storage permissions are granted, so the tabs
     * stay empty until then.
     */
    private val permissionListener = object : PermissionListener {
        override fun onPermissionGranted() {
            pagerAdapter = StatusPagerAdapter(supportFragmentManager, tabLayout.tabCount)
            viewPager.adapter = pagerAdapter
        }


        // On a refusal the whole task is closed: finishAndRemoveTask on Lollipop and later,
        // finishAffinity below it.
        override fun onPermissionDenied(deniedPermissions: MutableList<String>?) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                finishAffinity()
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAndRemoveTask()
            }
        }
    }



    /**
     * Selecting a tab moves the pager to that page and counts the switch toward the next
     * interstitial.
     */
    private var tabListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab) = Unit

        override fun onTabUnselected(tab: TabLayout.Tab) = Unit


        override fun onTabSelected(tab: TabLayout.Tab) {
            viewPager.currentItem = tab.position
            showAdIfDue()

        }
    }






    /**
     * Setup order matters: views must be found before the ad objects and listeners that use them,
     * and the switch listener must be attached before the delayed first-visit tasks run.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)




        // Ads SDK is initialised before any ad object is created or loaded below.
        MobileAds.initialize(this, null)

        adView = findViewById(R.id.adViewMain)
        rootActivityLayout = findViewById(R.id.root_container)
        navigationView = findViewById(R.id.nav_view)
        tabLayout = findViewById(R.id.tabLayout)
        viewPager = findViewById(R.id.view_pager)
        drawerLayout = findViewById(R.id.drawer_layout)

        // The interstitial is created without loading; the first load comes from
        // requestInterstitial via setPersonalizedAds or showAdIfDue.
        interstitialAd = InterstitialAd(this).apply {
            adUnitId = getString(R.string.mainactivity_interstitial_ad_unit_id)
            adListener = InterstitialAdListener(this@MainActivity)
        }


        // Fetched from the SDK as a singleton for this context and given its listener; it loads
        // lazily when an ad turn finds it empty.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this).apply {
            rewardedVideoAdListener = RewardedVideoListener()
        }

        setSupportActionBar(findViewById(R.id.toolbar))

        // Initialise Firebase Analytics
        FirebaseAnalytics.getInstance(this)


        // Added to disable Icon Tinting on the drawer listview

        navigationView.run {
            // Null tint list keeps the drawer icons in their own colours.
            itemIconTintList = null
            setNavigationItemSelectedListener(this@MainActivity)
            getHeaderView(0).findViewById<TextView>(R.id.version).run {
                text = getString(R.string.app_version)


            }
        }

        // Initialise BillingManager
        billingManager = BillingManager(this, this)

        // The toggle links the toolbar's hamburger icon to the drawer; syncState sets the icon to
        // match the current drawer state.
        val toggle = ActionBarDrawerToggle(
                this,
                drawerLayout,
                findViewById(R.id.toolbar),
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close)
        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(toggle)
        toggle.syncState()



        // Load Show Drawer Flag
        val pref = getPrefsHolder()

        // While the drawer flag is unset (first visit), two delayed tasks are posted: this one at
        // 2000 ms and a second one at 1500 ms further down, so the 1500 ms task runs first.
        if (!pref.prefStore.getBoolean(pref.drawerKey)) {

            // Launch only at first visit
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed(DelayedDrawerTask(0, this), 2000)

        }


        // Runs on every onCreate with true, which sets the session to 5. The rate menu item passes false
        // and leaves it unset.
        showRateDialog(true)


        // Request consent info update
        val consentInformation = ConsentInformation.getInstance(this)
        // A one-element publisher id array is filled and passed to the consent update, whose
        // ConsentListener receives the result.
        val publisherIds = arrayOfNulls<String>(1)
        for (i in 0..0) {
            publisherIds[i] = "pub-0000000000000000"
        }
        consentInformation.requestConsentInfoUpdate(publisherIds, ConsentListener(this))


        // Asks for both storage permissions; permissionListener either builds the pager or closes
        // the task.
        TedPermission.with(this)
                .setPermissionListener(permissionListener)
                .setDeniedMessage(getString(R.string.tedpermission_denied_msg))
                .setPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .check()


        // Set up menu items
        navMenu = navigationView.menu
        // The switch is the action view of a drawer menu item.
        val navNotification = navMenu.findItem(R.id.status_notif_switch)
        navNotificationSwitch = navNotification.actionView as Switch

        // load saved status
        // The saved state is applied before the checked-change listener is attached, so restoring
        // it neither writes the preference again nor starts the service twice. The service is
        // started or stopped just below instead.
        navNotificationSwitch.isChecked = pref.prefStore.getBoolean(pref.observeWhatsappKey)

        // Brings the observer service in line with the restored switch state on every create.
        if (navNotificationSwitch.isChecked) {
            Intent(this, WhatsAppStatusFileObserverService::class.java).also {
                ContextCompat.startForegroundService(this, it)
            }
        } else {
            Intent(this, WhatsAppStatusFileObserverService::class.java).also {
                stopService(it)

            }
        }

        // Each later change is saved first and then starts or stops the observer, so the stored
        // value and the service stay in step.
        navNotificationSwitch.setOnCheckedChangeListener { _, isChecked ->

            val prefEditor = getPrefsHolder()
            prefEditor.prefStore.putBoolean(prefEditor.observeWhatsappKey, isChecked)

            if (isChecked) {
                startStatusService()
            } else {
                stopStatusService()
            }
        }

        // Show Drawer and turn on status notifications on first use

        if (!pref.prefStore.getBoolean(pref.drawerKey)) {
            // Launch only at first visit
            val handler = Handler(Looper.getMainLooper())
            // Mode 1 task: on first visit it sets the switch to checked, which fires the listener
            // above, saves the preference and starts the observer service.
            handler.postDelayed(DelayedDrawerTask(1, this), 1500)

        }


    }

    // Mode 0 opens the drawer; mode 1 also switches status notifications on
    private class DelayedDrawerTask(private val mode: Int, private val activity: MainActivity) : Runnable {
        /**
         * Both modes open the drawer and mark the drawer flag as set so later launches skip these
         * tasks; mode 1 also checks the notification switch. For example, on first launch at 1500
         * ms mode 1 opens the drawer and turns notifications on, then at 2000 ms mode 0 opens it
         * again and writes the flag once more.
         */
        override fun run() {

            when (mode) {
                0 -> {
                    activity.drawerLayout.openDrawer(GravityCompat.START)
                    val pref = activity.getPrefsHolder()
                    pref.prefStore.putBoolean(pref.drawerKey, true)
                }
                1 -> {
                    activity.drawerLayout.openDrawer(GravityCompat.START)
                    val pref = activity.getPrefsHolder()
                    pref.prefStore.putBoolean(pref.drawerKey, true)
                    activity.navNotificationSwitch.isChecked = true


                }
                else -> throw NullPointerException()
            }

        }

    }


    /**
     * Inflates the toolbar menu, whose only handled item opens the downloads screen.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }


    /**
     * Destroys the banner and ends the billing connection; a failure while ending it is logged to
     * Crashlytics and logcat instead of being thrown.
     */
    override fun onDestroy() {
        super.onDestroy()
        adView.destroy()
        try {
            this.billingManager.endConnection()

        } catch (ex: Exception) {
            Crashlytics.logException(ex)
            Log.e(logTag,"Fatal\n${ex.message}")
        }
    }

    /**
     * Only the open_folder item is handled here; all other ids, including a null item, go to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {

            // Open Downloads View***
            R.id.open_folder -> {
                val downloadView = Intent(this, DownloadsActivity::class.java)
                startActivity(downloadView)
                return true
            }

            else -> {
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Removes the exact listener instances that onResume added, so repeated pause and resume
     * cycles never stack duplicates.
     */
    override fun onPause() {
        super.onPause()
        tabLayout.removeOnTabSelectedListener(tabListener)
        viewPagerListener?.let { viewPager.removeOnPageChangeListener(it) }
    }

    /**
     * A new page listener is created each resume and stored so onPause can remove that same
     * instance.
     */
    override fun onResume() {
        super.onResume()
        tabLayout.addOnTabSelectedListener(tabListener)
        viewPagerListener = TabLayout.TabLayoutOnPageChangeListener(tabLayout).also {
            viewPager.addOnPageChangeListener(it)
        }
    }


    /**
     * Counts user actions and makes every fifth one an ad turn while selectionMode is false; e.g.
     * counts 1 to 4 show nothing and count 5 shows an ad. On an ad turn a loaded interstitial is
     * shown; otherwise a new interstitial is requested and a loaded rewarded video is shown
     * instead, or one is loaded so a later turn can show it.
     */
    private fun showAdIfDue() {

        // Show Interstitial Ad Once in 5 times
        var showAd = false
        with(SelectionState.getInstance()) {
            // Only count while ads are enabled
            if (!selectionMode) {
                // The count lives in the SelectionState singleton, so it survives recreation of
                // this activity within the process.
                adActionCount++

                if (adActionCount % 5 == 0) showAd = true


            }
        }

        if (showAd) {

            // if we have an ad loaded
            if (interstitialAd.isLoaded) {
                interstitialAd.show()
            } else {
                // Reload Ads
                requestInterstitial()

                if (rewardedVideoAd.isLoaded) {
                    rewardedVideoAd.show()
                } else {
                    rewardedVideoAd.loadAd(
                            getString(R.string.mainactivity_rewarded_ad_unit_id),
                            buildAdRequest())
                }
            }
        }


    }

    /**
     * Errors reported by other components are shown as a dismissible snackbar.
     */
    override fun onError(errorMessage: String) {
        // Show Snakbar
        showSnackbar(errorMessage)
    }



    /**
     * Builds a rating dialog with a threshold of 4 and no-op callbacks; only the onCreate call
     * sets the session count of 5.
     */
    private fun showRateDialog(launchPlayStore: Boolean) {
        val builder = RatingDialog.Builder(this)
        builder.threshold(4)
        builder.onRatingBarFormSubmit(NoOpTextListener)
        builder.onRatingChanged(NoOpSliderListener)

        if (launchPlayStore) {
            builder.session(5)
        }
        builder.build().show()

    }

    /**
     * Strips plus signs and dashes from the number, e.g. "+12-345" becomes "12345", and
     * URL-encodes the message into both a deep link and an https link.
     */
    override fun onChatRequested(phoneNo: String, msg: String, isDirectChat: Boolean) {

        // Prepare
        val number = phoneNo.replace("+", "").replace("-", "")

        val deepLinkUrl = "whatsapp://send?phone=$number&text=${Uri.encode(msg)}"
        val httpsUrl = "https://wa.me/$number?text=${Uri.encode(msg)}"



        // Direct chat only displays the https link in an indefinite snackbar with a copy action;
        // nothing is opened.
        if (isDirectChat) {
            val snack = Snackbar.make(rootActivityLayout, httpsUrl, Snackbar.LENGTH_INDEFINITE)
            snack.setAction(getString(android.R.string.copy)  , CopyClickListener(this, httpsUrl,snack))
            snack.setActionTextColor(Color.parseColor("#00DDFF"))
            snack.show()



        } else {
            // If no app handles the deep link or starting it fails, an error toast is shown and
            // the https link is tried as a fallback.
            if (!openUrlIfInstalled(deepLinkUrl)) {

                Toasty.error(this, getString(R.string.whatsapp_not_found), Toast.LENGTH_SHORT, true).show()

                // try wa.me link
                openUrlIfInstalled(httpsUrl)

            }
        }


        Log.d("MainActivity", deepLinkUrl)

        // Prepare to save

        val pref = getPrefsHolder()
        // The raw phone number and message, before stripping, are saved so the click-to-chat
        // drawer item can pre-fill the dialog next time.
        pref.prefStore.putString(pref.click2ChatPhoneKey, phoneNo)

        pref.prefStore.putString(pref.click2ChatMsgKey, msg)


    }

    /**
     * Any restored purchase counts as premium; only the list size is used.
     */
    override fun onPurchasesRestored(purchases: MutableList<c.b.a.a.g>) {
        updatePremiumState(purchases.size)
    }

    /**
     * Stores the consent choice for later requests, then reloads the banner unless one is already
     * loading and requests an interstitial, so both pick up the new setting.
     */
    fun setPersonalizedAds(flag: Boolean) {
        personalizedAds = flag
        adView.setAdListener(BannerAdListener())


        // Load a banner only if one is not already loading
        if (!this@MainActivity.adView.isLoading)
            adView.loadAd(buildAdRequest())

        requestInterstitial()
    }



    /**
     * Returns true only when an activity resolves the URL and starting it does not throw; start
     * failures are logged to Crashlytics.
     */
    private fun openUrlIfInstalled(url: String?): Boolean {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        val resolvedActivity = intent.resolveActivity(packageManager)
        return if (resolvedActivity != null) {

            try {
                startActivity(intent)

            } catch (ex: Exception) {
                Crashlytics.logException(ex)
                return false
            }
            true
        } else {
            false
        }
    }

    /**
     * With at least one purchase, selectionMode is set true, which stops ad counting and the
     * consent form, and the banner is hidden and destroyed. With none, ads are shown again and
     * reloaded with personalized requests.
     */
    private fun updatePremiumState(size: Int) {
        if (size > 0) {

            SelectionState.getInstance().selectionMode = true

            // Hide Ads!
            adView.visibility = View.GONE
            adView.destroy()

            // hide the premium menu item
            navMenu.findItem(R.id.premium_item).isVisible = false


        } else {

            SelectionState.getInstance().selectionMode = false

            // Show Ads!
            adView.visibility = View.VISIBLE
            navMenu.findItem(R.id.premium_item).isVisible = true

            // Load Ad
            setPersonalizedAds(true)

        }
    }




    /**
     * Verified purchases go through the same size-based premium check as restored ones.
     */
    override fun onPurchasesVerified(purchases: MutableList<c.b.a.a.g>) {
        updatePremiumState(purchases.size)
    }


    /**
     * Turning on shows a snackbar whose action opens the Instagram app through its launch intent,
     * falling back to the website if starting it throws, and starts InstaSaveService. Turning off
     * clears InstaSaveService.isRunning before stopping the service.
     */
    override fun onToggled(isOn: Boolean) {

        // Show Snackbar
        if (isOn) {
            val snack = Snackbar.make(rootActivityLayout, getString(R.string.downloader_on), Snackbar.LENGTH_LONG)

            snack.setAction("""${getString(R.string.open)} IG""", View.OnClickListener {

                // If the package has no launch intent, the tap does nothing.
                val igIntent = packageManager?.getLaunchIntentForPackage("com.instagram.android")
                if (igIntent != null) {
                    try {
                        startActivity(igIntent)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com"))
                        startActivity(intent)
                    }

                }


            })

            snack.setActionTextColor(Color.parseColor("#00DDFF"))
            snack.show()

            Log.d(logTag, getString(R.string.downloader_on))

            Intent(this, InstaSaveService::class.java).also {
                startService(it)
            }


        } else {
            showSnackbar(getString(R.string.downloader_off))

            Log.d(logTag, getString(R.string.downloader_off))
            InstaSaveService.isRunning = false


            //Stop the service

            Intent(this, InstaSaveService::class.java).also {
                stopService(it)
            }

        }
    }

    /**
     * Every handled or unhandled item counts toward the next ad turn, closes the drawer and
     * reports the selection as consumed.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {


            R.id.nav_share -> {
                ShareCompat.IntentBuilder.from(this)
                    .setType("text/plain")
                    .setSubject(getString(R.string.app_name))
                    .setText(getString(R.string.wateramark_text))
                    .startChooser()

            }

            R.id.nav_rate_app -> {

                showRateDialog(false)

            }

            R.id.nav_contact_us -> {
                // Tries the messenger deep link first and opens the ContactUs screen only when it
                // cannot be opened.
                when (openUrlIfInstalled("fb-messenger://user/100000000000001")) {
                    false -> startActivity(Intent(this, ContactUs::class.java))
                    true -> Unit
                }

            }

            R.id.nav_premium_forever -> launchPurchase(BillingManager.buyAppSku, "inapp")

            R.id.nav_click_2_chat -> {

                // Missing saved values default to empty strings and are passed to the dialog
                // through its shared args bundle before it is shown.
                val pref = getPrefsHolder()
                val phoneNo = pref.prefStore.getString(pref.click2ChatPhoneKey, "")

                val msg = pref.prefStore.getString(pref.click2ChatMsgKey, "")

                ClickToChatDialog.args.putString(Click2ChatMsgKey, msg)
                ClickToChatDialog.args.putString(Click2ChatPhoneKey, phoneNo)
                with(ClickToChatDialog()) {
                    // Not cancelable, so the dialog closes only through its own controls.
                    isCancelable = false
                    show(this@MainActivity.supportFragmentManager, "click_to_chat_fragment")
                }
            }

            R.id.nav_premium_monthly -> launchPurchase(BillingManager.monthlyVipSku, "subs")

            R.id.privacy_policy -> {

                // Opens the policy page in a Custom Tab coloured with the app's primary colours.
                val url = "https://policy-site.example/privacy-and-policy"
                val builder = CustomTabsIntent.Builder()
                val toolbarColor = ContextCompat.getColor(this, R.color.colorPrimary)

                val customTabsIntent = builder.run {

                    setToolbarColor(toolbarColor)
                    setSecondaryToolbarColor(ContextCompat.getColor(this@MainActivity, R.color.colorPrimaryDark))
                    setInstantAppsEnabled(true)

                    build()
                }
                customTabsIntent.intent.data = Uri.parse(url)
                startActivity(customTabsIntent.intent, null)



            }

            R.id.nav_donate -> launchPurchase(BillingManager.donateSku, "inapp")


            R.id.nav_lang -> {


                // The chosen language comes back through onActivityResult under
                // languageRequestCode.
                startActivityForResult(Intent(this, LangaugeActivity::class.java), languageRequestCode)


            }


        }

        showAdIfDue()


        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * SKU and billing type ("inapp" or "subs") are passed straight to the billing manager.
     */
    private fun launchPurchase(sku: String, billingType: String) {
        billingManager.launchPurchaseFlow(sku, billingType)
    }

    /**
     * For a language result with data, sets the default locale, updates the resource
     * configuration, then finishes and restarts with the same intent so all views are re-inflated
     * in the new language. A null data intent leaves everything as is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            languageRequestCode -> {
                if (data != null) {
                    val language = data.getStringExtra(LangaugeActivity.LANGUAGE_SHORT_CODE_KEY)
                    val countryCode = data.getStringExtra(LangaugeActivity.LANGUAGE_COUNTRY_CODE_KEY)
                    val locale = Locale(language, countryCode)
                    Locale.setDefault(locale)
                    val config = Configuration()
                    // setLocale exists from API 17; older versions assign the locale field
                    // directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        config.setLocale(locale)
                    } else {
                        config.locale = locale
                    }
                    resources.updateConfiguration(config, resources.displayMetrics)
                    val refresh = intent
                    finish()
                    startActivity(refresh)
                }
            }

        }
    }

    /**
     * Passed to the rating dialog as its form-submit callback; submitted text is ignored.
     */
    private object NoOpTextListener : (String?) -> Unit {
        override fun invoke(text: String?) {
        }
    }

    /**
     * Passed to the rating dialog as its rating-changed callback; it only writes an empty debug
     * log line.
     */
    private object NoOpSliderListener : (Float, Boolean) -> Unit {
        override fun invoke(rating: Float, thanksTextVisible: Boolean) {
            Log.d("MainActivity", "")
        }
    }
}
