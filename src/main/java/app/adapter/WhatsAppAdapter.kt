package app.adapter

import android.content.Context
import android.net.Uri
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import app.download.ViewIds
import app.actions.SaveActionListener
import app.fragments.InstagramStatus
import app.fragments.WhatsAppStatus
import app.fragments.WhatsAppStatusFragment
import app.fragments.WhatsAppStatusFragment.MediaListCallbacks
import app.model.MediaItem
import app.data.PreferenceStore

import com.bumptech.glide.Glide
import com.crashlytics.android.Crashlytics
import com.zentazo.a1statussaver.Activities.MainActivity
import com.zentazo.a1statussaver.Activities.MediaPreviewActivity
import com.zentazo.a1statussaver.R
import es.dmoral.toasty.Toasty
import java.io.File

/**
 * Adapter class of the Statuses Grid item
 */
class WhatsAppAdapter(val statusClickListener: SaveActionListener, val context: Context, val preferences: PreferenceStore) : RecyclerView.Adapter<WhatsAppAdapter.StatusViewHolder>() {
    var statusItems: MutableList<MediaItem> = ArrayList()
    /**
     * Fixed at 1, so selection state is read from and written to
     * WhatsAppStatusFragment.isSelectionMode; the same value is passed to the preview screen and
     * to SelectionState.
     */
    val mediaMode = 1
    /**
     * Holds MediaItem ids, not adapter positions; every lookup compares against item.id.
     */
    var selectedIds: MutableList<Int> = ArrayList()
    /**
     * Positions toggled while the action mode runs; it is cleared when the mode ends, while
     * selectedIds stays for a delete still waiting in its dialog.
     */
    val selectionState = SparseBooleanArray()


    override fun getItemCount(): Int {
        return statusItems.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StatusViewHolder {
        val statusView = LayoutInflater.from(parent.context).inflate(R.layout.status_layout, parent, false)
        return StatusViewHolder(statusView)
    }

    override fun onBindViewHolder(holder: StatusViewHolder, position: Int) {
        val currentStatusItem = statusItems[position]
        // Throws if the uri has no path.
        val uriString = currentStatusItem.uri.path!!

        // Suffix checks are case-sensitive and need no dot; for any other ending the thumbnail and
        // play icon are left as they were.
        if (uriString.endsWith("jpg") || uriString.endsWith("mp4") || uriString.endsWith("jpeg")) {
            val thumbNail = Glide.with(context)
                    .asBitmap()
                    .load(uriString)
            thumbNail.into(holder.thumbnail)
            if (!uriString.endsWith("jpg") && !uriString.endsWith("jpeg")) { // check if the uri string indicates a video thump (.mp4) to show the play icon
                holder.playIconAlt!!.visibility = View.VISIBLE

            } else { //it's an Image
                holder.playIconAlt!!.visibility = View.GONE
            }
        }

        // check if an item is selected and show an indicator
        if (selectedIds.contains(currentStatusItem.id)) {
            holder.selectedIndicator!!.visibility = View.VISIBLE
            val anim = AnimationUtils.loadAnimation(context, R.anim.shaker)
            holder.rootContainer!!.startAnimation(anim)
        } else {
            holder.selectedIndicator!!.visibility = View.GONE
        }

        // selection mode flag, will be used to determine if icons are to be hidden or shown
        if (isModeEnabled()) {
            holder.shareButton!!.visibility = View.GONE
            holder.saveButton!!.visibility = View.GONE
            holder.deleteButton!!.visibility = View.GONE
        } else {
            holder.shareButton!!.visibility = View.VISIBLE
            holder.saveButton!!.visibility = View.VISIBLE
            holder.deleteButton!!.visibility = View.VISIBLE
        }
    }

    // Helper method to do selection toggles
    fun toggleSelection(position: Int) {
        val itemId = statusItems[position].id
        when {
            // On a MutableList<Int>, remove(itemId) removes that id value, not the element at that
            // index.
            selectedIds.contains(itemId) -> selectedIds.remove(itemId)// toggles the selection state
            else -> selectedIds.add(itemId)
        }
        selectionState.put(position, selectedIds.contains(itemId))
        notifyItemChanged(position)

        // Removing the last selection switches selection mode off.
        if (selectedIds.size < 1) {
            setSelectionMode(false)
        }
        val selectedCount = selectedIds.size
        val totalCount = statusItems.size
        // start the host fragment's action mode if needed and show the selection count in its title
        val fragment = (statusClickListener as MediaListCallbacks).fragment
        if (fragment.actionMode == null) {
            fragment.actionMode = (fragment.activity as AppCompatActivity).startActionMode(fragment.createActionCallback())
        }
        // Title is selected/total, e.g. 3 of 12 items gives "3/12"; at zero the action mode is
        // finished.
        if (selectedCount > 0) {
            fragment.actionMode?.title = "$selectedCount/$totalCount"
        } else {
            fragment.actionMode?.finish()
        }
    }

    /**
     * mediaMode picks which class-level flag is read: 1 WhatsAppStatusFragment, 2 WhatsAppStatus,
     * 3 InstagramStatus; any other value yields false. The flag is shared by everything reading
     * that class.
     */
    fun isModeEnabled(): Boolean {
        var flag = false
        when(mediaMode){
            1 -> {
                flag = WhatsAppStatusFragment.isSelectionMode
            }
            2 -> {
                flag = WhatsAppStatus.isSelectionMode
            }
            3 -> {
                flag = InstagramStatus.isSelectionMode
            }
        }
        return flag
    }

    /**
     * Utility method, gets all currently selected Uris
     */
    fun getSelectedUris(): List<Uri> {
        val uris: MutableList<Uri> = ArrayList()
        // With nothing selected this returns an empty list and onSaveRequested is not called.
        if (selectedIds.size < 1) return uris

        // Order follows selection order; each id adds every item carrying it.
        for (id in selectedIds) {
            for (item in statusItems) {
                if (id == item.id) {
                    uris.add(item.uri)
                }
            }
        }
        (statusClickListener as MediaListCallbacks).onSaveRequested(uris)
        return uris
    }

    /**
     * Writes the same flag isModeEnabled reads for this mediaMode; other values change nothing.
     */
    fun setSelectionMode(flag: Boolean) {
        when(mediaMode){
            1 -> {
                WhatsAppStatusFragment.isSelectionMode = flag
            }
            2 -> {
                WhatsAppStatus.isSelectionMode = flag
            }
            3 -> {
                InstagramStatus.isSelectionMode = flag
            }
        }
    }

    /**
     * The delete dialog's confirm action for the selection: deletes the selected files, removes
     * their rows, then leaves selection.
     */
    fun deleteSelected() {
        val iterator = statusItems.listIterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (selectedIds.contains(item.id) && File(item.uri.path!!).delete()) {
                val position = iterator.previousIndex()
                iterator.remove()
                notifyItemRemoved(position)
            }
        }
        // success is reported only when every selected file was deleted
        if (statusItems.none { selectedIds.contains(it.id) }) {
            Toasty.success(context, context.getString(R.string.delete_success), Toast.LENGTH_SHORT).show()
        }
        clearSelection()
    }

    /**
     * The delete dialog's cancel action for the selection: drops it and shows every row's buttons
     * again.
     */
    fun clearSelection() {
        selectedIds.clear()
        setSelectionMode(false)
        notifyDataSetChanged()
    }

    /**
     * A Helper method to Show a dialog for deleting a single status item, with the option of not having to see a prompt
     * again through a checkbox
     *
     * @param primaryAction Runnable to perform the status deleting action
     * @param secondaryAction Runnable to perform additional actions when the cancel button is tapped
     */
    fun showDeleteDialog(primaryAction: Runnable, secondaryAction: Runnable?) {
        // A stored true means the user opted out of the prompt, so the delete runs at once. A
        // missing key reads as false, so the dialog shows.
        val showDialog = preferences.preferences.getBoolean("show.del.status.alert.dialog.key", false)
        if (showDialog) {
            primaryAction.run()
            return // bail out of the dialog
        }
        // create an instance of the Alert Dialog
        val builder = AlertDialog.Builder(context)

        // get the dialog view
        val dialogView = LayoutInflater.from(context).inflate(R.layout.alert_dialog_delete, null)
        builder.setView(dialogView)
        val dialog = builder.create()

        // initialize components from the dialog
        val checkBox: CheckBox = dialogView.findViewById(ViewIds.checkBox)
        val primaryButton: Button = dialogView.findViewById(ViewIds.del_button)
        val cancelBtn: Button = dialogView.findViewById(ViewIds.cancel_button)

        checkBox.setOnCheckedChangeListener(DialogCheckListener(dialogView))
        primaryButton.setOnClickListener( object: View.OnClickListener {
            override fun onClick(view: View?) {
                // The checkbox state is saved only on delete; cancel leaves the preference
                // unchanged.
                primaryAction.run()
                val status = checkBox.isChecked
                preferences.putBoolean("show.del.status.alert.dialog.key", status)
                dialog.dismiss()
            }
        })
        cancelBtn.setOnClickListener(DialogCancelListener(secondaryAction, dialog))
        // Back and outside taps do nothing; only the two buttons close the dialog.
        dialog.setCancelable(false)
        dialog.show()
    }

    // Nested View Holder class
    inner class StatusViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView.rootView), View.OnClickListener, View.OnLongClickListener {
        val thumbnail: ImageView
        val playIcon: ImageView
        val playIconAlt: ImageView
        val shareButton: ImageButton
        val saveButton: ImageButton
        val deleteButton: ImageButton
        val rootContainer: CardView
        val selectedIndicator: ImageView

        init {
            thumbnail = itemView.findViewById(ViewIds.imageView)
            playIcon = itemView.findViewById(ViewIds.play_icon)
            // Same id as playIcon, so both fields refer to one view.
            playIconAlt = itemView.findViewById(ViewIds.play_icon)
            shareButton = itemView.findViewById(ViewIds.share_btn)
            saveButton = itemView.findViewById(ViewIds.save_status)
            deleteButton = itemView.findViewById(ViewIds.delete_btn)
            rootContainer = itemView.findViewById(ViewIds.root_container)
            selectedIndicator = itemView.findViewById(ViewIds.selected_image_indicator)

            // All five views share one handler; onClick dispatches on the view id.
            thumbnail.setOnClickListener(this)
            playIcon.setOnClickListener(this)
            saveButton.setOnClickListener(this)
            shareButton.setOnClickListener(this)
            deleteButton.setOnClickListener(this)

            thumbnail.setOnLongClickListener(this)
            playIcon.setOnLongClickListener(this)
            saveButton.setOnLongClickListener(this)
            shareButton.setOnLongClickListener(this)
            deleteButton.setOnLongClickListener(this)
        }

        override fun onClick(v: View?) {
            val id = v?.id
            val currentAdapterPosition = adapterPosition
            val selectionModeEnabled = isModeEnabled()
            // In selection mode every tap toggles the row instead of running its action.
            if (selectionModeEnabled) {
                toggleSelection(currentAdapterPosition)
            } else {

                if (id != null) {
                    var imageType = "image/jpg"
                    when (id) {
                        // A path ending in jpg or jpeg is treated as an image, as the grid does;
                        // any other ending is saved as video/mp4.
                        R.id.save_status -> {
                            val localImagePath = statusItems[currentAdapterPosition].uri.path
                            if (localImagePath != null) {
                                if (localImagePath.endsWith("jpg") || localImagePath.endsWith("jpeg")) {
                                    MainActivity.onSaveImage()
                                } else {
                                    MainActivity.onSaveVideo()
                                    imageType = "video/mp4"
                                }
                                (statusClickListener as MediaListCallbacks).saveFile(localImagePath, imageType, true)
                            }
                        }
                        // Share types: jpg gives image/jpg, mp4 gives video/mp4, anything else an
                        // empty type. The returned uri is handed to shareFile with that same type.
                        R.id.share_btn -> {
                            val localImagePath = statusItems[currentAdapterPosition].uri.path
                            if (localImagePath != null) {
                                if (localImagePath.endsWith("jpg")) {
                                    MediaPreviewActivity.logImageShare()
                                }
                                else if (localImagePath.endsWith("mp4")){
                                    MediaPreviewActivity.logVideoShare()
                                    imageType = "video/mp4"
                                }
                                else{
                                    imageType = ""
                                }
                                val imageUri = (statusClickListener as MediaListCallbacks).saveFile(localImagePath,imageType,false)
                                (statusClickListener as MediaListCallbacks).shareFile(imageUri, imageType)
                            }
                        }
                        // The task keeps the position from this tap; no cancel action is passed.
                        R.id.delete_btn -> showDeleteDialog(DeleteStatusTask(this@WhatsAppAdapter, currentAdapterPosition), null)
                        R.id.imageView, R.id.play_icon -> {
                            val openMediaIntent = MediaPreviewActivity.newIntent(context, currentAdapterPosition, mediaMode)
                            context.startActivity(openMediaIntent)
                        }
                    }
                    // Logged position is 1-based.
                    Crashlytics.log("WhatsAppAdapter" + ", " + "Clicked an Item @ Position " +  (currentAdapterPosition + 1) + " on Recycler View")
                }
            }

        }

        override fun onLongClick(v: View?): Boolean {
            val currentAdapterPosition = adapterPosition
            // Entering selection mode rebinds every row so all action buttons hide before the
            // first toggle.
            if (!isModeEnabled()) {
                setSelectionMode(true)
                notifyDataSetChanged()
            }
            toggleSelection(currentAdapterPosition)
            // Returning true consumes the long press, so no click follows it.
            return true
        }
    }
}
