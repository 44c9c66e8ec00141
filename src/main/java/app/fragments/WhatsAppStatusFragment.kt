/*
 * Shows the media files of one status folder under public external storage in a grid, and lets the
 * user copy them to a gallery folder or share them. When the view is created, a folder is picked
 * either from the index saved under "param1" or by probing six candidate paths in a fixed order
 * and saving the first one that exists. The chosen relative path goes into a Bundle under
 * filePathKey for a MediaLoader run through LoaderManager. StatusLoaderCallbacks toggles the
 * progress bar and info text, stores the result in SelectionState slot 1 and fills the adapter
 * from that slot. A choice in the source dialog clears the grid and restarts the loader, and the
 * adapter's save and share requests come back through saveListener.
 */
package app.fragments

import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.app.ShareCompat
import androidx.fragment.app.Fragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.download.ViewIds
import app.actions.ErrorCallback
import app.actions.SaveActionListener
import app.actions.ShareActionCallback
import app.adapter.WhatsAppAdapter
import app.loader.MediaLoader
import app.model.MediaItem
import app.data.PreferenceStore
import app.data.SelectionState
import com.crashlytics.android.Crashlytics
import com.zentazo.a1statussaver.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.apache.commons.io.FileUtils
import java.io.File
import java.io.IOException

class WhatsAppStatusFragment : Fragment() {
    /**
     * A single loader id is used by both initLoader and restartLoader, so a restart replaces the
     * current load instead of running a second one beside it.
     */
    private val loaderId = 500

    /**
     * The six candidate folders are relative to the public external storage root. Their order here
     * matches indexes 0 to 5 in indexOfPath and in the when on the saved index.
     */
    private val whatsAppStatusPath = "WhatsApp/Media/.Statuses"
    private val whatsAppBusinessStatusPath = "WhatsApp Business/Media/.Statuses"
    private val parallelIntlWhatsAppPath = "parallel_intl/0/WhatsApp/Media/.Statuses"
    private val parallelIntlBusinessPath = "parallel_intl/0/WhatsApp Business/Media/.Statuses"
    private val parallelLiteWhatsAppPath = "parallel_lite/0/WhatsApp/Media/.Statuses"
    private val parallelLiteBusinessPath = "parallel_lite/0/WhatsApp Business/Media/.Statuses"

    companion object {
        /**
         * This is the Bundle key under which the relative folder path reaches MediaLoader.
         */
        const val filePathKey = "file.path.key"
        /**
         * These flags live in the companion, so every instance of this fragment shares them.
         */
        var isLoading = false
        var isSelectionMode = false
    }

    /**
     * The save listener that also hands back the fragment it saves for.
     */
    interface MediaListCallbacks : SaveActionListener {
        /**
         * In this file it is implemented only by saveListener, which returns the enclosing
         * fragment.
         */
        val fragment: WhatsAppStatusFragment
    }

    /**
     * The owner that ShareActionCallback clears the action mode of.
     */
    class ActionModeHost(val fragment: WhatsAppStatusFragment) : ShareActionCallback.Owner

    /**
     * These are set in onCreateView, and reading them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mRecyclerView: RecyclerView
    lateinit var progressBar: ProgressBar
    lateinit var infoTextview: TextView
    private lateinit var changeSourceBtn: Button
    /**
     * It is set only when the hosting context implements ErrorCallback. Otherwise showMessage
     * drops every message.
     */
    private var hostListener: ErrorCallback? = null
    var actionMode: ActionMode? = null

    /**
     * Both are created in onViewCreated, so the loader and dialog callbacks depend on it having
     * run first.
     */
    private lateinit var preferenceStore: PreferenceStore
    lateinit var mRecyclerViewAdapter: WhatsAppAdapter


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_whatsapp, container, false)
        mRecyclerView = view.findViewById(ViewIds.status_rv)
        progressBar = view.findViewById(ViewIds.progress_circular)
        infoTextview = view.findViewById(ViewIds.info_txt_view)
        changeSourceBtn = view.findViewById(ViewIds.change_source_btn)
        view.findViewById<Button>(ViewIds.click_to_chat_btn)
        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        preferenceStore = PreferenceStore(context)
        val displayMetrics = context!!.resources.displayMetrics
        // The span count is the screen width in dp divided by 160, truncated. For example, 1080 px
        // at density 3.0 gives 360 dp, and 360 / 160 = 2.25 becomes 2 columns.
        val spanCount = (displayMetrics.widthPixels / displayMetrics.density / 160).toInt()
        mRecyclerView.layoutManager = GridLayoutManager(context, spanCount)
        mRecyclerView.setHasFixedSize(true)
        // Passing saveListener routes the adapter's save and share requests back to this fragment.
        mRecyclerViewAdapter = WhatsAppAdapter(saveListener, context!!, preferenceStore)
        mRecyclerView.adapter = mRecyclerViewAdapter
        isLoading = false

        // An empty string means no folder was found, which the length > 1 test below detects.
        var chosenPath = ""
        // "param1" holds the index of the chosen status folder, see indexOfPath
        val sourceIndex = preferenceStore.preferences.getInt("param1", -1)
        // With no saved index, the folders are probed in a fixed order and the first one that
        // exists wins. For example, if both the stock and the business folders exist, the stock
        // one is chosen and index 0 is saved.
        if (sourceIndex == -1) {

            if (hasSourceDirectory(whatsAppStatusPath)) {
                chosenPath = whatsAppStatusPath
            } else if (hasSourceDirectory(whatsAppBusinessStatusPath)) {
                chosenPath = whatsAppBusinessStatusPath
            } else if (hasSourceDirectory(parallelIntlWhatsAppPath)) {
                chosenPath = parallelIntlWhatsAppPath
            } else if (hasSourceDirectory(parallelIntlBusinessPath)) {
                chosenPath = parallelIntlBusinessPath
            } else if (hasSourceDirectory(parallelLiteWhatsAppPath)) {
                chosenPath = parallelLiteWhatsAppPath
            } else if (hasSourceDirectory(parallelLiteBusinessPath)) {
                chosenPath = parallelLiteBusinessPath
            }
            if (chosenPath.length > 1) {
                val savedPosition = indexOfPath(chosenPath)
                preferenceStore.remove("param1")
                // Saving the index makes later openings take the else branch and skip probing.
                preferenceStore.preferences.edit().putInt("param1", savedPosition).apply()
                initLoader(chosenPath)
            } else {
                showInfo(getString(R.string.whatsapp_not_found))
            }
        } else {
            when (sourceIndex) {
                0 -> chosenPath = whatsAppStatusPath
                1 -> chosenPath = whatsAppBusinessStatusPath
                2 -> chosenPath = parallelIntlWhatsAppPath
                3 -> chosenPath = parallelIntlBusinessPath
                4 -> chosenPath = parallelLiteWhatsAppPath
                5 -> chosenPath = parallelLiteBusinessPath
            }
            // The saved folder is checked again because it may have been deleted since it was
            // saved. No other folder is tried as a fallback.
            if (hasSourceDirectory(chosenPath)) {
                initLoader(chosenPath)
            } else {
                showInfo(getString(R.string.whatsapp_not_found))
            }
        }
        // A source dialog restored after rotation or a process restart reaches this screen
        WhatsAppSourceDialog.refreshListener = typeChooserCallback
        // Both the button and the FAB open the same source chooser.
        changeSourceBtn.setOnClickListener(SourceClickListener(0, this))
        val fab: FloatingActionButton = requireView().findViewById(ViewIds.floatingActionButton)
        fab.setOnClickListener(SourceClickListener(1, this))
        mRecyclerView.addOnScrollListener(FabScrollListener(fab))
    }

    class FabScrollListener(private val button: FloatingActionButton) : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // A positive dy means the list moved toward its end, so the FAB hides. A zero or
            // negative dy shows it again.
            if (dy > 0) {
                button.hide()
            } else {
                button.show()
            }
        }
    }

    class SourceClickListener(private val action: Int, val fragment: WhatsAppStatusFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            when (action) {
                0 -> fragment.openTypeChooser()
                1 -> fragment.openTypeChooser()
                else -> throw NullPointerException()
            }
        }
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ErrorCallback) {
            hostListener = context
        }
    }

    private fun hasSourceDirectory(path: String): Boolean {
        // The path is resolved against the public external storage root, and only its existence is
        // tested.
        return Environment.getExternalStoragePublicDirectory(path).exists()
    }

    /**
     * This is the inverse of the folder order above. A null or unknown path gives -1.
     */
    private fun indexOfPath(path: String?): Int {
        return when (path) {
            whatsAppStatusPath -> 0
            whatsAppBusinessStatusPath -> 1
            parallelIntlWhatsAppPath -> 2
            parallelIntlBusinessPath -> 3
            parallelLiteWhatsAppPath -> 4
            parallelLiteBusinessPath -> 5
            else -> -1
        }
    }

    /**
     * This maps the radio button id checked in the source dialog to a folder path. It yields an
     * empty string when that folder is missing or the id is unknown.
     */
    private val typeChooserCallback = object :
        WhatsAppSourceDialog.RefreshListener {
        override fun refresh(sourceId: Int) {
            // SelectionState slot 1 and the adapter are emptied before the reload, so items from
            // the previous folder don't stay on screen if the new one is missing.
            SelectionState.getInstance().setList(ArrayList(), 1)
            mRecyclerViewAdapter.statusItems.clear()
            mRecyclerViewAdapter.notifyDataSetChanged()

            val path: String? =
                when (sourceId) {
                    R.id.stock_whatsapp_radio_btn -> {
                        if (hasSourceDirectory(whatsAppStatusPath)) whatsAppStatusPath else ""
                    }
                    R.id.whatsapp_business_radio_btn -> {
                        if (hasSourceDirectory(whatsAppBusinessStatusPath)) whatsAppBusinessStatusPath else ""
                    }
                    R.id.p_space_stock_whatsapp_radio_btn -> {
                        if (hasSourceDirectory(parallelIntlWhatsAppPath)) parallelIntlWhatsAppPath else ""
                    }
                    R.id.p_space_whatsapp_business_radio_btn -> {
                        if (hasSourceDirectory(parallelIntlBusinessPath)) parallelIntlBusinessPath else ""
                    }
                    R.id.p_space_lite_stock_whatsapp_radio_btn -> {
                        if (hasSourceDirectory(parallelLiteWhatsAppPath)) parallelLiteWhatsAppPath else ""
                    }
                    R.id.p_space_lite_whatsapp_business_radio_btn -> {
                        if (hasSourceDirectory(parallelLiteBusinessPath)) parallelLiteBusinessPath else ""
                    }
                    else -> ""
                }

            // getString and LoaderManager need an attached fragment. A callback that arrives after
            // detach does only the clearing above.
            if (activity != null) {
                if (isAdded) {
                    // The elvis binds tighter than the comparison, so a null path counts as length
                    // 0. An empty path from a missing folder shows the not-found text.
                    if (path?.length ?: 0 > 1) {
                        indexOfPath(path)
                        restartLoader(path!!)

                    } else {
                        showInfo(getString(R.string.whatsapp_not_found))
                    }
                }
            }
        }

    }

    private fun openTypeChooser() {
        // The dialog opens with the saved index preselected, or 0 if none was saved.
        val dialog = WhatsAppSourceDialog.newInstance(
            preferenceStore.preferences.getInt(
                "param1",
                0
            ), typeChooserCallback
        )
        dialog.show(activity!!.supportFragmentManager, "choose_whatsapp_type")
    }


    /**
     * restartLoader drops the current loader for loaderId and starts a new one with the new path.
     * initLoader, by contrast, keeps an existing loader and its old arguments.
     */
    private fun restartLoader(path: String) {
        val bundle = Bundle()
        bundle.putString(filePathKey, path)
        LoaderManager.getInstance(this)
            .restartLoader(loaderId, bundle, StatusLoaderCallbacks())
    }


    private fun setProgressVisible(isVisible: Boolean) {
        if (isVisible) {
            progressBar.setVisibility(View.VISIBLE)
        } else {
            progressBar.setVisibility(View.GONE)
        }
    }

    /**
     * The message reaches the user only through the host's ErrorCallback, if there is one.
     */
    fun showMessage(msg: String) {
        hostListener?.onError(msg)
    }

    /**
     * This is an inner class so it can reach the fragment's views, adapter and context.
     */
    inner class StatusLoaderCallbacks : LoaderManager.LoaderCallbacks<ArrayList<MediaItem>> {

        override fun onCreateLoader(
            id: Int,
            args: Bundle?
        ): Loader<ArrayList<MediaItem>> {
            // onCreateLoader runs only when a new loader is created. A reused loader therefore
            // does not show the progress bar again.
            infoTextview.setVisibility(View.GONE)
            setProgressVisible(true)
            return MediaLoader(context!!, args)
        }

        override fun onLoadFinished(
            loader: Loader<ArrayList<MediaItem>>,
            list: ArrayList<MediaItem>
        ) {
            // An empty result shows the empty text in the info view and also sends it to the host.
            if (list.size < 1) {
                showInfo(getString(R.string.empty))
            } else {
                infoTextview.setVisibility(View.GONE)
            }
            // The list is stored in SelectionState slot 1 first, and the adapter is then filled
            // from that slot. The !! throws if getList(1) returns null.
            SelectionState.getInstance().setList(list, 1)
            val animation =
                AnimationUtils.loadLayoutAnimation(
                    mRecyclerView.context,
                    R.anim.layout_animation_from_bottom
                )
            mRecyclerView.layoutAnimation = animation
            mRecyclerViewAdapter.statusItems = SelectionState.getInstance().getList(1)!!
            mRecyclerViewAdapter.notifyDataSetChanged()
            // The layout animation is scheduled after the data change, so the new items animate in
            // from the bottom.
            mRecyclerView.scheduleLayoutAnimation()
            setProgressVisible(false)
        }

        override fun onLoaderReset(loader: Loader<ArrayList<MediaItem>>) {}

    }

    private val saveListener = object : MediaListCallbacks {
        // A getter is used, so each read returns the enclosing fragment.
        override val fragment get() = this@WhatsAppStatusFragment

        override fun onSaveRequested(uriList: List<Uri>) {
            // Each file is saved with showPopUp false, so the user sees one summary message
            // instead of one per file. A failed copy hands back its source, and is not counted.
            var savedCount = 0
            for (key in uriList) {
                // A Uri without a path is skipped and not counted.
                key.path?.let { if (saveToGallery(it, false).path != it) savedCount++ }
            }
            showMessage(savedCount.toString() + " " + getString(R.string.items_succesfully_saved))
        }

        // This saves a single file, and the caller decides whether a per-file message is shown.
        override fun saveFile(filePath: String, mediaType: String, showPopUp: Boolean): Uri {
            return saveToGallery(filePath, showPopUp)
        }

        override fun shareFile(key: Uri?, mediaType: String) {
            // A null Uri returns without sharing anything.
            if (key == null) return
            val builder = ShareCompat.IntentBuilder.from(activity!!)
                .setSubject(getString(R.string.app_name))
                .setText(getString(R.string.wateramark_text))
            // Subject and text are set through the builder, and the same intent is then given the
            // stream, MIME type and a read grant.
            val intent = builder.intent
            intent.setAction(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_STREAM, key)
                .setType(mediaType)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                disableFileUriExposure()
            }
            // If no installed app can handle the intent, nothing happens.
            if (intent.resolveActivity(activity!!.packageManager) != null) {
                startActivity(intent)
            }
        }

    }

    // Lets file:// URIs be shared on API 24+ without a FileUriExposedException
    fun disableFileUriExposure() {
        try {
            // The method is looked up by reflection because it is not in the public SDK. Any
            // failure is only printed, and the caller carries on.
            val method = StrictMode::class.java.getMethod("disableDeathOnFileUriExposure")
            method.invoke(null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    fun createActionCallback(): ShareActionCallback {
        // ActionModeHost wraps this fragment as the owner whose action mode ShareActionCallback
        // clears.
        return ShareActionCallback(mRecyclerViewAdapter, ActionModeHost(this))
    }

    private fun showInfo(s: String) {
        // The text is shown in the info view and also forwarded to the host as a message.
        infoTextview.setText(s)
        infoTextview.setVisibility(View.VISIBLE)
        showMessage(s)
    }

    /**
     * This copies the file into a fixed folder under public storage, with a fixed prefix on its
     * name. It returns the gallery Uri after a successful copy, or when the copy is already there
     * and a popup is wanted. On a failed copy it returns the source Uri, and onSaveRequested uses
     * that difference to count successes.
     */
    fun saveToGallery(path: String, showPopUp: Boolean): Uri {
        val file = File(path)
        val galleryFile =
            Environment.getExternalStoragePublicDirectory("/A1 WhatsApp/a1_status_saver_" + file.name)
        when {
            // A copy that already exists is left alone only when showPopUp is true. With showPopUp
            // false, as in onSaveRequested, the file is copied again over the existing one.
            galleryFile.exists() && showPopUp -> {
                showMessage(getString(R.string.already_in_gallery))
            }
            else -> {
                try {
                    FileUtils.copyFile(file, galleryFile)
                } catch (e: IOException) {
                    e.printStackTrace()
                    Crashlytics.log(e.message)
                    // Error and success messages appear only when showPopUp is true. Bulk saves
                    // report a single total instead.
                    if (showPopUp) {
                        showMessage(getString(R.string.error_saving_whatsapp_status))
                    }
                    return Uri.fromFile(file)
                }
                if (showPopUp) {
                    showMessage(getString(R.string.saving_successful))
                }
                val filePaths = arrayOf(galleryFile.path)
                // The new copy is passed to the media scanner so gallery apps can index it.
                MediaScannerConnection.scanFile(context, filePaths, null, ScanLogger)
            }
        }
        return Uri.fromFile(galleryFile)
    }

    /**
     * If a loader with loaderId already exists, for example after a configuration change, it is
     * reused and its results are delivered again. The new path is then ignored.
     */
    fun initLoader(path: String) {
        val bundle = Bundle()
        bundle.putString(filePathKey, path)
        LoaderManager.getInstance(this)
            .initLoader(loaderId, bundle, StatusLoaderCallbacks())
    }

}
