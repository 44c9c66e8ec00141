/*
 * Runs the contextual action bar over the selected statuses of a WhatsAppAdapter. Share copies
 * each selected file through the owning fragment's saveToGallery and sends the returned URIs in
 * one multi-item share intent. Delete passes deleteSelected and clearSelection to the adapter's
 * dialog. Every click finishes the mode. onDestroyActionMode then clears selectedIds only if no
 * delete was requested, leaving the selection in place for the dialog's actions, and detaches the
 * mode from the owner's fragment.
 */
package app.actions

import android.content.Intent
import android.net.Uri
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import androidx.core.app.ShareCompat
import app.adapter.WhatsAppAdapter
import app.fragments.WhatsAppStatusFragment.ActionModeHost
import app.fragments.WhatsAppStatusFragment.MediaListCallbacks
import com.zentazo.a1statussaver.R
import java.util.ArrayList

class ShareActionCallback(
    private val adapter: WhatsAppAdapter,
    private val owner: Owner
) : ActionMode.Callback {


    private var deleteRequested = false

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {

        when (item.itemId) {

            R.id.action_save -> {
                adapter.getSelectedUris()


            }
            R.id.action_share -> {
                val uriList = adapter.getSelectedUris()
                // An empty selection sends nothing, yet the mode still finishes below.
                if (uriList.size > 0) {
                    // The fragment is reached by casting statusClickListener, so a listener of
                    // another type throws ClassCastException here.
                    val fragment = (adapter.statusClickListener as MediaListCallbacks).fragment
                    fragment.disableFileUriExposure()
                    val streamUris = ArrayList<Uri>()
                    for (uri in uriList) {
                        val path = uri.path
                        // A URI without a path is reported and skipped, and the share still goes
                        // out with the rest.
                        if (path != null) {
                            streamUris.add(fragment.saveToGallery(path, false))
                            continue
                        }
                        fragment.showMessage(fragment.getString(R.string.could_not_save_an_item))
                    }
                    // Throws if the fragment has no activity at that moment.
                    val builder = ShareCompat.IntentBuilder.from(fragment.activity!!)
                    builder.setSubject(fragment.getString(R.string.app_name))
                    builder.setText(fragment.getString(R.string.wateramark_text))
                    fragment.startActivity(
                        builder.intent
                            .apply {
                                // The builder's intent is changed in place: it carries multiple
                                // streams, a wildcard type narrowed by EXTRA_MIME_TYPES to images
                                // and videos, and read permission for the receiving app.
                                action = Intent.ACTION_SEND_MULTIPLE
                                putParcelableArrayListExtra(
                                    Intent.EXTRA_STREAM,
                                    streamUris
                                )
                                type = "*/*"
                                putExtra(
                                    Intent.EXTRA_MIME_TYPES,
                                    arrayOf("image/*", "video/*")
                                )
                                addFlags(
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                                )
                            })
                }
            }

            R.id.action_delete -> {
                deleteRequested = true
                if (adapter.selectedIds.size >= 1) {
                    adapter.showDeleteDialog({ adapter.deleteSelected() }, { adapter.clearSelection() })
                    adapter.setSelectionMode(false)

                }
            }
        }
        mode.finish()
        return true
    }


    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        mode.menuInflater.inflate(R.menu.action_mode_menu, menu)
        return true
    }

    override fun onDestroyActionMode(mode: ActionMode?) {

        if (!deleteRequested) {
            adapter.selectedIds.clear()
        }
        adapter.setSelectionMode(false)
        (owner as ActionModeHost).fragment.actionMode = null
        adapter.selectionState.clear()
        // Rebinds the rows so their buttons show again once the mode ends.
        adapter.notifyDataSetChanged()
    }

    /**
     * Returning false tells the framework the menu was not updated.
     */
    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {

        return false
    }

    interface Owner {

    }
}
