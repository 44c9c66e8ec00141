/*
 * Shows a grid of media files found under a public external-storage folder, and acts as the
 * ActionHost for opening and sharing them. onCreateView binds the views. onViewCreated then builds
 * the grid and adapter, and it starts a loader only when the folder exists. The loader callbacks
 * toggle the progress bar and the empty message, store the result in the shared SelectionState,
 * and refresh the adapter from that stored list. The view is torn down through dropLoadedMedia,
 * and the two host actions build view and send intents by hand.
 */
package app.fragments

import android.app.ActivityOptions
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.IBinder
import android.os.StrictMode
import android.util.Log
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ProgressBar
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.app.ShareCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.loader.app.LoaderManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.actions.ActionHost
import app.adapter.MediaAdapter
import app.download.ViewIds
import app.loader.MediaLoader
import app.model.MediaItem
import app.data.SelectionState
import com.zentazo.a1statussaver.Activities.MediaPreviewActivity
import com.zentazo.a1statussaver.R
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

/**
 * Subclasses supply the storage path, the media type and dropLoadedMedia. The media type is both
 * the loader id and the SelectionState list key.
 */
abstract class BaseMediaFragment : Fragment(), ActionHost {

    var actionMode: ActionMode? = null

    private lateinit var recyclerView: RecyclerView

    lateinit var mRecyclerViewAdapter: MediaAdapter

    private lateinit var progressBar: ProgressBar

    private lateinit var notFoundTextView: TextView


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // The span count is the screen width in dp divided by 160, truncated; for example, 1080 px
        // at density 2.625 is about 411 dp, which gives 2 columns.
        recyclerView.layoutManager = GridLayoutManager(context, determineColumnCount())
        recyclerView.setHasFixedSize(true)
        mRecyclerViewAdapter = MediaAdapter(this, context!!, getMediaType())
        recyclerView.adapter = mRecyclerViewAdapter

        var hasContent = false

        // The media path is resolved against the root of shared external storage, so it is a
        // relative folder name, not an absolute path.
        val path = Environment.getExternalStoragePublicDirectory(getMediaPath())
        if (path.exists()) {
            hasContent = true
            // MediaLoader receives the folder through this bundle key, so the key must match what
            // the loader reads.
            loaderArgs.putString("file.path.key", getMediaPath())
        }

        // When the folder is missing, no loader starts, and the progress bar and message keep
        // their layout defaults.
        if (hasContent) {
            // initLoader reuses a live loader with the same id, so recreating the view hands back
            // the loaded list instead of scanning again.
            LoaderManager.getInstance(this).initLoader(getMediaType(), loaderArgs, MediaLoaderCallbacks())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        val view: View = inflater.inflate(R.layout.fragment_downloads, group, false)

        recyclerView = view.findViewById(ViewIds.status_rv)
        progressBar = view.findViewById(ViewIds.progress_circular)
        notFoundTextView = view.findViewById(ViewIds.info_txt_view)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        dropLoadedMedia()
    }


    internal inner class MediaLoaderCallbacks : LoaderManager.LoaderCallbacks<ArrayList<MediaItem>> {

        override fun onCreateLoader(i: Int, bundle: Bundle?): androidx.loader.content.Loader<ArrayList<MediaItem>> {

            // This runs only when a new loader is created, so the message is hidden and the
            // spinner shown just for a fresh load.
            notFoundTextView.visibility = View.GONE
            setProgressVisible(true)
            return MediaLoader(context!!, bundle)
        }

        override fun onLoadFinished(
            loader: androidx.loader.content.Loader<ArrayList<MediaItem>>,
            data: ArrayList<MediaItem>
        ) {

            if (data.size < 1) {
                notFoundTextView.visibility = View.VISIBLE
                notFoundTextView.text = getString(R.string.empty)
            } else {
                notFoundTextView.visibility = View.GONE
            }

            // The list is stored first because refreshRecyclerView reads the items back from
            // SelectionState, not from data.
            SelectionState.getInstance().setList(data, getMediaType())

            refreshRecyclerView()
            setProgressVisible(false)
        }

        /**
         * Nothing is cleared here, so the adapter keeps showing the last list after a reset.
         */
        override fun onLoaderReset(loader: androidx.loader.content.Loader<ArrayList<MediaItem>>) {

        }
    }

    private fun setProgressVisible(visible: Boolean) {
        if (visible){
            progressBar.visibility = View.VISIBLE
        } else {
            progressBar.visibility = View.GONE
        }
    }

    /**
     * The layout animation is set before the data changes, and scheduleLayoutAnimation plays it on
     * the next layout, so the new items slide in from the bottom.
     */
    private fun refreshRecyclerView() {
        val animation = AnimationUtils.loadLayoutAnimation(
            recyclerView.context,
            R.anim.layout_animation_from_bottom
        )
        recyclerView.layoutAnimation = animation
        mRecyclerViewAdapter.items = SelectionState.getInstance().getList(getMediaType())
        mRecyclerViewAdapter.notifyDataSetChanged()
        recyclerView.scheduleLayoutAnimation()
    }

    private fun determineColumnCount(): Int {
        val displayMetrics = context!!.resources.displayMetrics
        val dpWidth = displayMetrics.widthPixels / displayMetrics.density
        return (dpWidth / 160).toInt()
    }

    private var loaderArgs = Bundle()

    abstract fun dropLoadedMedia()

    abstract fun getMediaPath(): String

    abstract fun getMediaType(): Int

    override fun openInstagramLink(filePath: String) {

        Log.d("IG_KEY", "File Pathz: $filePath")
        val key: String = filePath.substring(filePath.indexOf("(") + 1, filePath.indexOf(")"))
        Log.d("IG_KEY", "Key: $key")
        val igLink = "https://www.instagram.com/p/$key"
        Log.d("IG_KEY", "IG Link: $igLink")
        val intent = Intent(Intent.ACTION_VIEW)
        val extras = Bundle()

        // Custom Tabs session extra; Bundle.putBinder is public only from API 18, older versions go through reflection
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            extras.putBinder("android.support.customtabs.extra.SESSION", null)
        } else {
            // The lookup runs once per process. The flag is set even when the lookup fails, so a
            // missing method is not searched for again.
            if (!putIBinderMethodFetched) {

                try {

                    putIBinderMethod =
                        Bundle::class.java.getMethod("putIBinder", String::class.java, IBinder::class.java)
                    putIBinderMethod!!.isAccessible = true
                } catch (e: NoSuchMethodException) {

                    Log.i("BundleCompatBaseImpl", "Failed to retrieve putIBinder method", e)
                }

                putIBinderMethodFetched = true
            }

            // A local copy is needed because the companion var can change, so Kotlin cannot
            // smart-cast it.
            val method = putIBinderMethod
            if (method != null) {
                try {

                    method.invoke(extras, "android.support.customtabs.extra.SESSION", null)
                } catch (e: InvocationTargetException) {
                    Log.i("BundleCompatBaseImpl", "Failed to invoke putIBinder via reflection", e)
                    // Clearing the handle after any invoke failure makes later calls skip
                    // reflection, while the fetched flag stops another lookup.
                    putIBinderMethod = null
                } catch (e: IllegalAccessException) {
                    Log.i("BundleCompatBaseImpl", "Failed to invoke putIBinder via reflection", e)
                    putIBinderMethod = null
                } catch (e: IllegalArgumentException) {
                    Log.i("BundleCompatBaseImpl", "Failed to invoke putIBinder via reflection", e)
                    putIBinderMethod = null
                }
            }
        }

        // The session extra marks the intent as a Custom Tabs request; the extras after it add a
        // fade exit, the page title and instant-app support.
        intent.putExtras(extras)
        intent.putExtra(
            "android.support.customtabs.extra.EXIT_ANIMATION_BUNDLE",
                ActivityOptions.makeCustomAnimation(
                    context!!,
                    android.R.anim.fade_in,
                    android.R.anim.fade_out
                ).toBundle()
        )
        // SHOW_PAGE_TITLE asks the tab to show the page title.
        intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", CustomTabsIntent.SHOW_PAGE_TITLE)
        intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true)

        intent.data = Uri.parse(igLink)

        ContextCompat.startActivity(context!!, intent, null)


    }

    fun disableFileUriExposure() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                val m = StrictMode::class.java.getMethod("disableDeathOnFileUriExposure")
                m.invoke(null)

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * The MIME type comes from the path ending alone: "a.mp4" gives video/mp4, and every other
     * path gives image/jpg. Each branch also logs the matching share counter.
     */
    override fun shareMedia(fileUri: Uri) {
        val type: String

        if (fileUri.path!!.endsWith("mp4")) {
            MediaPreviewActivity.logVideoShare()
            type = "video/mp4"
        } else {
            MediaPreviewActivity.logImageShare()
            type = "image/jpg"
        }
        val body = getString(R.string.wateramark_text)
        val subject = getString(R.string.app_name)

        // ShareCompat supplies the subject and text, then the apply block sets the action, stream,
        // type and read grant on the built intent.
        val shareIntent = ShareCompat.IntentBuilder.from(activity!!)
            .setSubject(subject)
            .setText(body)
            .intent.apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_STREAM, fileUri)
                this.type = type
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

        disableFileUriExposure()

        // When no app accepts the intent, nothing starts and nothing is shown.
        if (shareIntent.resolveActivity(activity!!.packageManager) != null) {
            startActivity(shareIntent)
        }
    }

    fun getNotFoundTextView(): TextView {
        return notFoundTextView
    }

    /**
     * The cached handle and flag are shared by every instance in the process.
     */
    companion object {
        // Cached reflective handle to Bundle.putIBinder for devices below API 18
        internal var putIBinderMethod: Method? = null

        /**
         * Becomes true once the lookup has been tried, whether or not it found the method.
         */
        internal var putIBinderMethodFetched = false
    }

}
