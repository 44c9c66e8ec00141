/*
 * Shows media files in a RecyclerView and runs a multi-select mode over them. Binding loads each
 * file with Glide, marks selected items by id, and hides the per-item buttons while selection mode
 * is on. That mode flag is a static on WhatsAppStatus or InstagramStatus, chosen by mediaType 2 or
 * 3. A long press turns the mode on and toggles the item. toggleSelection keeps selectedIds,
 * selectionState and the host fragment's action mode title in step. Taps outside the mode preview,
 * delete or share an item, or open a link through the ActionHost.
 */
package app.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import app.actions.ActionHost
import app.actions.DeleteActionCallback
import app.fragments.AdapterCallback
import app.fragments.BaseMediaFragment
import app.fragments.InstagramStatus
import app.fragments.WhatsAppStatus
import app.model.MediaItem
import app.data.SelectionState

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.crashlytics.android.Crashlytics
import com.zentazo.a1statussaver.Activities.MediaPreviewActivity
import com.zentazo.a1statussaver.R

import es.dmoral.toasty.Toasty
import java.io.File

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ShareCompat

class MediaAdapter(
    val clickListener: ActionHost,
    val context: Context,
    val mediaType: Int
) : RecyclerView.Adapter<MediaAdapter.MediaViewHolder>() {

    /**
     * Backing list: the positions given to toggleSelection and the click handlers index into it,
     * so it must match what the RecyclerView last bound.
     */
    var items: MutableList<MediaItem> = mutableListOf()
    /**
     * Holds item ids, not positions; binding and shareSelected match them against MediaItem.id,
     * and toggleSelection adds or removes one id per call.
     */
    var selectedIds = mutableListOf<Int>()
    /**
     * Positions toggled while the action mode runs; cleared when the mode ends.
     */
    val selectionState = SparseBooleanArray()

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Holders are recycled, so for an existing file each call resets the thumbnail, play icon,
     * selection marker and button visibility.
     */
    override fun onBindViewHolder(holder: MediaViewHolder, position: Int) {
        val item = items[position]

        val filePath = item.uri.path
        if (File(filePath).exists()) {
            // Matches on suffix alone, so only names ending in jpg, jpeg or mp4 are loaded; any
            // other file gets just a Crashlytics log line.
            if (filePath != null && (filePath.endsWith("jpg") || filePath.endsWith("mp4") || filePath.endsWith("jpeg"))) {
                val request: RequestBuilder<Bitmap> = Glide.with(context).asBitmap()
                request.load(filePath)
                    .into(holder.imageView)
                if (filePath.endsWith("jpg") || filePath.endsWith("jpeg")) {
                    holder.playIcon.visibility = View.GONE
                } else {
                    holder.playIcon.visibility = View.VISIBLE
                }

            } else {
                Crashlytics.log("file is neither jpg, jpeg nor mp4")
            }

            // The shake restarts every time a selected row is bound, so it replays on each
            // notifyItemChanged or notifyDataSetChanged.
            if (selectedIds.contains(item.id)) {
                holder.selectedIndicator.visibility = View.VISIBLE
                holder.rootContainer.startAnimation(
                    AnimationUtils.loadAnimation(
                        context,
                        R.anim.shaker
                    )
                )
            } else {
                holder.selectedIndicator.visibility = View.GONE


            }

            // In selection mode only selection taps remain: share, info and delete are hidden.
            if (isSelectionMode()) {
                holder.shareButton.visibility = View.GONE
                holder.infoButton.visibility = View.GONE
                holder.deleteButton.visibility = View.GONE
            } else {
                holder.shareButton.visibility = View.VISIBLE
                // The info button, which calls openInstagramLink, is hidden for mediaType 2 and
                // shown for every other type.
                if (mediaType != 2)
                    holder.infoButton.visibility = View.VISIBLE
                else
                    holder.infoButton.visibility = View.GONE

                holder.deleteButton.visibility = View.VISIBLE
            }
        } else {
            // Missing file: show the status icon instead, signed with the app version
            Glide.with(context).asDrawable().load(R.drawable.ic_status).into(holder.imageView)
        }

    }

    /**
     * Flips the item's id in selectedIds, records the result in selectionState and rebinds that
     * row. With 3 items and one already selected, selecting another sets the action mode title to
     * 2/3; deselecting the last one clears selection mode and finishes the action mode.
     */
    fun toggleSelection(position: Int) {
        val item = items[position]
        if (selectedIds.contains(item.id)) {
            selectedIds.remove(item.id)
        } else {
            selectedIds.add(item.id)
        }
        // Recorded by position, so it reflects the row index at the time of the toggle.
        selectionState.put(position, selectedIds.contains(item.id))
        notifyItemChanged(position)

        val selectionCount = selectedIds.size

        // An empty selection turns the static flag off, so later binds show the per-item buttons
        // again.
        if (selectionCount < 1) {
            setSelectionMode(false)
        }

        // Start the contextual action mode on the first selection and keep its title in sync
        val host = clickListener as BaseMediaFragment
        // Requires clickListener to be a BaseMediaFragment whose activity is an AppCompatActivity;
        // otherwise these casts throw ClassCastException.
        if (host.actionMode == null) {
            // Starts the action mode only when none exists; DeleteActionCallback gets the host's
            // adapter and an AdapterCallback wrapping the host.
            val activity = host.activity as AppCompatActivity
            host.actionMode = activity.startActionMode(
                DeleteActionCallback(host.mRecyclerViewAdapter, AdapterCallback(host))
            )
        }
        // The title reads selected count over total items.
        if (selectionCount > 0) {
            host.actionMode?.title = "$selectionCount/${items.size}"
        } else {
            host.actionMode?.finish()
        }

    }

    /**
     * Reads a static flag shared by every MediaAdapter of the same mediaType; types other than 2
     * and 3 are never in selection mode.
     */
    fun isSelectionMode(): Boolean {
        return when (mediaType) {
            2 -> WhatsAppStatus.isSelectionMode
            3 -> InstagramStatus.isSelectionMode
            else -> false
        }
    }

    /**
     * Gathers the uri of each item whose id is selected and sends them in one ACTION_SEND_MULTIPLE
     * intent; with nothing selected, or no id matching an item, nothing is started.
     */
    fun shareSelected() {
        val uris = ArrayList<Uri>()
        if (selectedIds.size >= 1) {
            // Cost is selected count times item count; an id shared by several items adds each of
            // their uris.
            for (selection in selectedIds) {
                for (item in this.items) {
                    if (selection == item.id) {
                        uris.add(item.uri)
                    }
                }
            }
        }
        if (uris.size > 0) {
            val host = clickListener as BaseMediaFragment
            host.disableFileUriExposure()
            // ShareCompat supplies the subject and text; the intent is then turned into a
            // multi-send carrying the uri list as EXTRA_STREAM.
            val shareIntent = ShareCompat.IntentBuilder.from(
                host.activity!!
            ).apply {
                setSubject(host.getString(R.string.app_name))
                setText(host.getString(R.string.wateramark_text))
            }.intent
                .apply {
                    action = Intent.ACTION_SEND_MULTIPLE
                    putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                    // A wildcard type is used because the list can mix images and videos;
                    // EXTRA_MIME_TYPES names both kinds.
                    type = "*/*"
                    putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
            host.startActivity(shareIntent)
        }
    }

    /**
     * Writes the static flag that isSelectionMode reads; for types other than 2 and 3 the call
     * does nothing.
     */
    fun setSelectionMode(selectionModeEnabled: Boolean) {
        when (mediaType) {
            2 -> WhatsAppStatus.isSelectionMode = selectionModeEnabled

            3 -> InstagramStatus.isSelectionMode = selectionModeEnabled
        }
    }

    /**
     * Inflates downloads_layout without attaching it, since RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.downloads_layout, parent, false)
        return MediaViewHolder(view)
    }

    /**
     * One holder serves as both the click and the long-click listener for its five child views,
     * wired up in init.
     */
    inner class MediaViewHolder(view: View) : RecyclerView.ViewHolder(view.rootView),
        View.OnClickListener, View.OnLongClickListener {
        override fun onClick(view: View?) {
            val id: Int? = view?.id
            // Read at click time, so it follows moves and removals made since the row was bound.
            val pos = adapterPosition

            // In selection mode a tap on the image or play icon toggles the item instead of
            // opening it.
            if (isSelectionMode()) {
                toggleSelection(pos)
            } else {
                if (id != null) {
                    if (id == R.id.imageView || id == R.id.play_icon) {
                        // The preview receives the position and mediaType, not the uri.
                        val intent =
                            MediaPreviewActivity.newIntent(context, pos, mediaType)
                        context.startActivity(intent)
                    } else if (id == R.id.delete_btn) {
                        // Deletes the file on disk first; only on success does it show a toast,
                        // remove the entry from SelectionState for this mediaType and notify the
                        // removal.
                        val deleted = File(items[pos].uri.path).delete()
                        if (deleted) {
                            Toasty.success(
                                context,
                                context.getString(R.string.delete_success),
                                Toast.LENGTH_SHORT
                            ).show()
                            SelectionState.getInstance().removeItem(pos, mediaType)
                            notifyItemRemoved(pos)
                        }
                    } else if (id == R.id.share_btn) {
                        // Shares just this item's uri through the host.
                        clickListener.shareMedia(items[pos].uri)
                    } else if (id == R.id.info_btn) {
                        clickListener.openInstagramLink(items[pos].uri.path!!)
                    }
                }

            }
        }

        /**
         * Enters selection mode if needed and rebinds all rows so their buttons hide, then toggles
         * this item; returning true consumes the event, so no click follows.
         */
        override fun onLongClick(v: View?): Boolean {
            val position = adapterPosition

            if (!isSelectionMode()) {
                setSelectionMode(true)
                notifyDataSetChanged()
            }
            toggleSelection(position)
            return true
        }

        val imageView: ImageView = view.findViewById(R.id.imageView)
        val playIcon: ImageView = view.findViewById(R.id.play_icon)
        val shareButton: ImageButton = view.findViewById(R.id.share_btn)
        val infoButton: ImageButton = view.findViewById(R.id.info_btn)
        val deleteButton: ImageButton = view.findViewById(R.id.delete_btn)
        val rootContainer: CardView = view.findViewById(R.id.root_container)
        val selectedIndicator: ImageView = view.findViewById(R.id.selected_image_indicator)

        /**
         * Registers this holder on the image, the play icon and the three buttons for both tap and
         * long press.
         */
        init {
            imageView.setOnClickListener(this)
            playIcon.setOnClickListener(this)
            infoButton.setOnClickListener(this)
            shareButton.setOnClickListener(this)
            deleteButton.setOnClickListener(this)
            imageView.setOnLongClickListener(this)
            playIcon.setOnLongClickListener(this)
            infoButton.setOnLongClickListener(this)
            shareButton.setOnLongClickListener(this)
            deleteButton.setOnLongClickListener(this)
        }
    }
}
