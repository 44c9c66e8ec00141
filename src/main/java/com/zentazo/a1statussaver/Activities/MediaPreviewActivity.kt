/*
 * Shows a full-screen, swipeable preview of the media list that SelectionState holds for one
 * source type, starting at the index passed through the launch intent. onCreate reads both extras,
 * builds MediaPagerAdapter over that list, and wires one PageChangeListener that keeps the arrow
 * buttons and full-screen mode in step with the current page. Every button and label routes
 * through onClick, which resolves the current page's file and its MIME type first. Sharing copies
 * the file into the public gallery folder with saveToGallery and hands the returned uri to
 * shareMedia. The middle button either saves with toasts or opens a web page built from the file
 * name, depending on the source type.
 */
package com.zentazo.a1statussaver.Activities

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.IBinder
import android.os.StrictMode
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.app.ShareCompat
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import app.adapter.MediaPagerAdapter
import app.data.SelectionState
import app.fragments.BaseMediaFragment
import app.download.transformer.DepthPageTransformer
import app.download.transformer.ZoomOutPageTransformer

import com.zentazo.a1statussaver.R

import es.dmoral.toasty.Toasty
import helpers.device.VersionUtils

import java.io.File
import org.apache.commons.io.FileUtils
import java.io.IOException
import java.lang.reflect.InvocationTargetException

class MediaPreviewActivity : AppCompatActivity(),View.OnClickListener {
     /**
      * Stays -1 until onCreate reads the extra, which defaults to 0 when absent. It chooses the
      * SelectionState list and what the middle button does: 2 hides it, 3 turns it into an info
      * button, and 1 makes it save to the gallery.
      */
     var sourceType: Int = -1
        lateinit var viewPagerAdapter: MediaPagerAdapter
        /**
         * Page to open first; taken from the intent and defaulting to 0.
         */
        var initialIndex = 0
        lateinit var viewPager: ViewPager


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media_preview)
        hideSystemUi()
        viewPager = findViewById<ViewPager>(R.id.view_pager)
        intent?.let {

            initialIndex = it.getIntExtra(getKeyOfIndexOfContentToBePreviewed(), 0)
            sourceType = it.getIntExtra(getSourceTypeKey(), 0)

            // Source types other than 2 and 3 keep the middle button as the layout defines it.
            when (sourceType) {
                2 -> {

                    findViewById<ImageView>(R.id.middle_btn).setVisibility(View.GONE)

                }

                3 -> {

                    findViewById<ImageView>(R.id.middle_btn).also {
                        it.setImageDrawable(ContextCompat.getDrawable(this@MediaPreviewActivity, R.drawable.ic_info_white))
                    }
                    findViewById<TextView>(R.id.middle_text_view).also { t ->
                        t.setText(this@MediaPreviewActivity.getString(R.string.ig_detail))
                    }
                }
            }
        }
        // Page positions index this list, and onClick looks up the file with
        // state.getUri(position, sourceType), so both must refer to the same order of items.
        viewPagerAdapter = MediaPagerAdapter(supportFragmentManager, SelectionState.getInstance().getList(sourceType),sourceType)
        viewPager.adapter = viewPagerAdapter
        viewPager.setCurrentItem(initialIndex)


        // The listener is added after setCurrentItem, so the initial selection never reaches it.
        // The posted runnable runs after layout and replays onPageSelected for the starting page,
        // so the arrows match it.
        val pageListener = PageChangeListener(this)
        viewPager.post(InitialPageRunnable(pageListener,this))
        viewPager.addOnPageChangeListener(pageListener)

        // Depth transition on newer versions, zoom-out otherwise; true draws pages in reverse
        // order while the transformer runs.
        if (VersionUtils.just27orGreater()){
        viewPager.setPageTransformer(true, DepthPageTransformer())}else{
            viewPager.setPageTransformer(true,ZoomOutPageTransformer())
        }

        // Both arrows start wobbling; updateArrows hides or restarts them once the real position
        // is known.
        findViewById<ImageView>(R.id.next_arrow).startAnimation(AnimationUtils.loadAnimation(this,R.anim.wobble_right))
        findViewById<ImageView>(R.id.previous_arrow).startAnimation(AnimationUtils.loadAnimation(this,R.anim.wobble_left))

        findViewById<ImageView>(R.id.previous_arrow).setOnClickListener(this)
        findViewById<ImageView>(R.id.next_arrow).setOnClickListener(this)
        findViewById<ImageView>(R.id.share_btn).setOnClickListener(this)
        findViewById<ImageView>(R.id.middle_btn).setOnClickListener(this)
        findViewById<ImageView>(R.id.delete_btn).setOnClickListener(this)

        findViewById<TextView>(R.id.share_text_view).setOnClickListener(this)
        findViewById<TextView>(R.id.middle_text_view).setOnClickListener(this)
        findViewById<TextView>(R.id.delete_text_view).setOnClickListener(this)



    }


    /**
     * Sets exactly the full-screen flag only when the current flags differ, so it also restores
     * full screen after something else changed them; PageChangeListener calls it on every page
     * change.
     */
    fun hideSystemUi() {
        val decorView = window.decorView
        if (decorView.systemUiVisibility != View.SYSTEM_UI_FLAG_FULLSCREEN) {
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        }
    }

    /**
     * With a count of 5, position 4 hides the next arrow, position 3 shows it and restarts both
     * wobbles, and position 2 leaves it unchanged. The next arrow only comes back when moving into
     * the last two pages but one.
     */
    fun updateArrows(positionInView: Int){

        if (positionInView+1 == viewPager.adapter!!.getCount()){

            findViewById<ImageView>(R.id.next_arrow).clearAnimation()
            findViewById<ImageView>(R.id.next_arrow).setVisibility(View.INVISIBLE)

        }else if (positionInView+1 < viewPager.adapter!!.getCount() && positionInView > viewPager.adapter!!.getCount() - 3){
            findViewById<ImageView>(R.id.next_arrow).setVisibility(View.VISIBLE)

            findViewById<ImageView>(R.id.next_arrow).startAnimation(AnimationUtils.loadAnimation(this,R.anim.wobble_right))
            findViewById<ImageView>(R.id.previous_arrow).startAnimation(AnimationUtils.loadAnimation(this,R.anim.wobble_left))

        }

        // Only position 1 re-shows the previous arrow and position 0 hides it; positions 2 and up
        // leave it as it already is.
        if (positionInView > 0 && positionInView < 2){
            findViewById<ImageView>(R.id.previous_arrow).setVisibility(View.VISIBLE)
            findViewById<ImageView>(R.id.previous_arrow).startAnimation(AnimationUtils.loadAnimation(this,R.anim.wobble_left))

            findViewById<ImageView>(R.id.next_arrow).startAnimation(AnimationUtils.loadAnimation(this,R.anim.wobble_right))
        }else if (positionInView == 0){
            findViewById<ImageView>(R.id.previous_arrow).clearAnimation()
            findViewById<ImageView>(R.id.previous_arrow).setVisibility(View.INVISIBLE)
        }


    }
    companion object{

        /**
         * onCreate reads these keys and newIntent writes them, so both stay in sync through these
         * functions.
         */
        fun getSourceTypeKey() = "which.fragment.this.intent.is.coming.from.type"
        fun getKeyOfIndexOfContentToBePreviewed() = "the.key.of.the.index.of.content.to.be.previewed"

        /**
         * Used both as the share intent type and as the MIME type for the media scan.
         */
        fun getImageMimeType() = "image/jpg"
        fun getVideoMimeType() = "video/mp4"

        fun logImageShare() {
            Log.d("MediaPreviewActivity", "Share Image")
        }

        fun logVideoShare() {
            Log.d("MediaPreviewActivity", "Share Video")
        }

        /**
         * Builds the launch intent. Index is the starting page within the SelectionState list for
         * sourceType.
         */
        fun newIntent(context: Context, index: Int, sourceType: Int): Intent {
            val intent = Intent(context, MediaPreviewActivity::class.java)
            intent.putExtra(getSourceTypeKey(), sourceType)
            intent.putExtra(getKeyOfIndexOfContentToBePreviewed(), index)
            return intent
        }
    }

    /**
     * Every branch first resolves the current page's file, so a tap on any button needs a valid
     * current item.
     */
    override fun onClick(v: View?) {

        val currPos = viewPager.currentItem

        val state = SelectionState.getInstance()

        // The stored uri must have a non-null path; the !! throws otherwise.
        val media_path= File(state.getUri(currPos,sourceType).path!!)
        // Matching is on the string end only. "clip.jpeg" gives image/jpg, "a.mp4" gives
        // video/mp4, and anything else gives an empty type.
        val media_type = when{
            media_path.path.endsWith("jpg") || media_path.path.endsWith("jpeg") -> getImageMimeType()
            media_path.path.endsWith("mp4") -> getVideoMimeType()
            else -> ""
        }

        when (v?.id) {

            // Copies without toasts first, so the share sends the gallery copy's file uri; a
            // failed copy yields null and shareMedia then does nothing.
            R.id.share_btn, R.id.share_text_view -> {

                val saved_uri = saveToGallery(media_path.path,media_type,false)
            shareMedia(saved_uri,media_type)

           }

            R.id.middle_btn , R.id.middle_text_view-> {
            when (sourceType) {
                1 ->{
                    saveToGallery(media_path.path, media_type,true)

                }

                3 ->{// opens the Instagram post whose code sits between the brackets of the file path
                    val caption = media_path.path
                    // The path must contain "(" before ")". For "…/x(AbC)y.jpg" the code is "AbC";
                    // if a bracket is missing or out of order, substring throws.
                    val postCode = caption.substring(
                        caption.indexOf("(") + 1,
                        caption.indexOf(")")
                    )
                    val open_instagram_uri = "https://www.instagram.com/p/$postCode"
                    val intent = Intent(Intent.ACTION_VIEW).also {
                        val animationLeft = ActivityOptions.makeCustomAnimation(
                            this,
                            android.R.anim.fade_in,
                            android.R.anim.fade_out
                        )
                        val extras =
                            Bundle()
                        // Under the Custom Tabs protocol, a SESSION extra, even with a null
                        // binder, marks the view intent as a custom tab request.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            extras.putBinder("android.support.customtabs.extra.SESSION", null)
                        } else {
                            // before API 18 the binder goes through the hidden putIBinder method, looked up only once
                            if (!BaseMediaFragment.putIBinderMethodFetched) {
                                try {
                                    BaseMediaFragment.putIBinderMethod = Bundle::class.java.getMethod("putIBinder", String::class.java, IBinder::class.java)
                                    BaseMediaFragment.putIBinderMethod!!.isAccessible = true
                                } catch (e: NoSuchMethodException) {
                                    Log.i("BundleCompatBaseImpl", "Failed to retrieve putIBinder method", e)
                                }
                                // Set even when the lookup failed, so the lookup runs at most once
                                // per process; a null method then skips the invoke.
                                BaseMediaFragment.putIBinderMethodFetched = true
                            }
                            val putIBinder = BaseMediaFragment.putIBinderMethod
                            if (putIBinder != null) {
                                try {
                                    putIBinder.invoke(extras, "android.support.customtabs.extra.SESSION", null)
                                } catch (e: InvocationTargetException) {
                                    Log.i("BundleCompatBaseImpl", "Failed to invoke putIBinder via reflection", e)
                                    // Dropping the method makes later calls skip reflection after
                                    // any invoke failure.
                                    BaseMediaFragment.putIBinderMethod = null
                                } catch (e: IllegalAccessException) {
                                    Log.i("BundleCompatBaseImpl", "Failed to invoke putIBinder via reflection", e)
                                    BaseMediaFragment.putIBinderMethod = null
                                } catch (e: IllegalArgumentException) {
                                    Log.i("BundleCompatBaseImpl", "Failed to invoke putIBinder via reflection", e)
                                    BaseMediaFragment.putIBinderMethod = null
                                }
                            }
                        }
                        it.putExtras(extras)
                        // Fade animations used when the tab closes.
                        it.putExtra("android.support.customtabs.extra.EXIT_ANIMATION_BUNDLE", animationLeft.toBundle())

                        // SHOW_PAGE_TITLE asks for the page title to be shown in the toolbar.
                        it.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", CustomTabsIntent.SHOW_PAGE_TITLE)

                        it.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true)


                        it.data = Uri.parse(open_instagram_uri)

                        // A null options bundle starts the activity without enter animations; the
                        // exit bundle above only applies when the tab is closed.
                        ContextCompat.startActivity(
                            this@MediaPreviewActivity,
                            it,
                            null

                        )

                    }


                }
            }

            }

            R.id.delete_text_view, R.id.delete_btn -> {

                // The file is deleted before the page is removed; the delete result is not
                // checked.
                media_path.delete()
                viewPagerAdapter.items.removeAt(currPos)
                viewPagerAdapter.notifyDataSetChanged()
                // Closes the preview once no items are left, since there is no page to show.
                if (viewPagerAdapter.items.size<1){
                    finish()
                }


            }

            R.id.next_arrow ->{
                // Moving past either end is ignored by ViewPager. updateArrows then reads the
                // position actually reached.
                viewPager.setCurrentItem(viewPager.currentItem + 1)
                updateArrows(viewPager.currentItem)
            }

            R.id.previous_arrow->{
                viewPager.setCurrentItem(viewPager.currentItem - 1)
                updateArrows(viewPager.currentItem)
            }
    }
}

    // copies the file into the public gallery folder and returns its uri, or null when the copy failed
    fun saveToGallery(
        pathOfFileToBeSaved:String,
        mediaMimeType: String,
        showFailureSuccessToast: Boolean,

        ):Uri? {

        // The copy keeps the source file name behind a fixed prefix. Copying the same file twice
        // therefore maps to the same destination, which the exists check catches.
        val status_media_item = File(pathOfFileToBeSaved)


        val destination_gallery_path = Environment.getExternalStoragePublicDirectory(
            "/A1 WhatsApp/a1_status_saver_" + status_media_item.name
        )

        // An existing copy is reused without comparing contents, and its uri is returned as if
        // freshly saved.
        if (destination_gallery_path.exists()) {
            if (showFailureSuccessToast) {
                Toasty.success(this, getString(R.string.already_in_gallery), Toast.LENGTH_SHORT)
                    .show()
            }
            return Uri.fromFile(destination_gallery_path)
        } else {

            try {
                FileUtils.copyFile(status_media_item, destination_gallery_path)

            } catch (ee: IOException) {
                ee.printStackTrace()
                // The error toast shows even when showFailureSuccessToast is false, so a failed
                // share copy still tells the user.
                Toasty.error(this, "Oh Snap! Could not Save Status", Toast.LENGTH_SHORT)
                    .show()
                return null

            }
        }

        if (showFailureSuccessToast) {

            Toasty.success(
                this@MediaPreviewActivity,
                getString(R.string.success2gallery),
                Toast.LENGTH_SHORT
            ).show()
        }


        // The scan adds the copy to the media store so gallery apps list it. The callback runs on
        // the scanner's thread, so its toast goes to the main thread. It gets a null uri when the
        // scan fails, and then shows no toast.
        MediaScannerConnection.scanFile(
            this,
            arrayOf(destination_gallery_path.path),
            arrayOf(mediaMimeType)
        ) { _, the_uri ->
            if (the_uri != null && showFailureSuccessToast) runOnUiThread {
                Toasty.success(
                    this@MediaPreviewActivity,
                    getString(R.string.success2gallery),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        // Returned before the asynchronous scan finishes; the uri points at the copied file
        // itself, not at a media store entry.
        return Uri.fromFile(destination_gallery_path)
    }

    /**
     * A null uri means the copy failed, so nothing is shared.
     */
    fun shareMedia(uri: Uri?, mediaType: String) {
        if (uri == null) {
            return
        }
        // The builder only supplies subject and text; action, stream and type are set on its
        // intent below.
        val builder = ShareCompat.IntentBuilder.from(this).also {
            it.setSubject(getString(R.string.app_name))
            it.setText(getString(R.string.wateramark_text))
        }
            val intent = builder.intent.also {

                it.action = Intent.ACTION_SEND
                it.putExtra(
                    Intent.EXTRA_STREAM, uri)

                it.type = mediaType

                // don't remove this line it allow temp permission


                it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)


            }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                val m = StrictMode::class.java.getMethod("disableDeathOnFileUriExposure")
                m.invoke(null)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }


        // Only starts the chooser target when some app can handle the intent; otherwise the tap
        // does nothing.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        }


    }


}
