/*
 * Runs the contextual action bar for selected rows of a MediaAdapter. Share is left to the
 * adapter. Delete removes each selected item whose file deletes from both adapter.items and
 * selectedIds, and shows a success toast only if no selected id is left. Every click ends the
 * mode. onDestroyActionMode then detaches it from the owner's fragment (reached by casting owner
 * to AdapterCallback), clears the selection state and rebinds all rows.
 */
package app.actions

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import app.adapter.MediaAdapter
import app.fragments.AdapterCallback
import com.zentazo.a1statussaver.R
import es.dmoral.toasty.Toasty
import java.io.File

class DeleteActionCallback(
    private val adapter: MediaAdapter,
    private val owner: Owner
) : ActionMode.Callback {


    /**
     * Set on delete so that onDestroyActionMode keeps the selectedIds entries that the
     * delete already emptied itself.
     */
    private var deleteRequested = false

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {

        when (item.itemId) {

            R.id.action_share -> {
                adapter.shareSelected()

            }

            R.id.action_delete -> {
                deleteRequested = true
                if (adapter.selectedIds.size >= 1) {
                    // For each selected id, the inner loop walks items and tracks its position in
                    // i. Both iterators remove in place, so entries leave both lists during the
                    // scan without a ConcurrentModificationException.
                    var idIterator = adapter.selectedIds.listIterator()
                    while (idIterator.hasNext()) {
                        val selectedId = idIterator.next()
                        var i = 0
                        val itemIterator = adapter.items.listIterator()
                        while (itemIterator.hasNext()) {
                            val statusModel = itemIterator.next()
                            // an item whose file can't be deleted stays listed
                            if (selectedId == statusModel.id && File(statusModel.uri.path).delete()) {
                                itemIterator.remove()
                                idIterator.remove()
                                adapter.notifyItemRemoved(i)
                            }
                            i++
                        }
                    }
                    // This is read before the clear, because any ids still present belong to files
                    // that failed to delete. With three selected and one failing, the size is 1
                    // and no toast shows.
                    val allDeleted = adapter.selectedIds.isEmpty()
                    adapter.selectedIds.clear()
                    if (allDeleted) {
                        Toasty.success(adapter.context, adapter.context.getString(R.string.delete_successful), Toast.LENGTH_SHORT).show()
                    }
                    adapter.setSelectionMode(false)

                }
            }
        }
        // Any item id reaches this line, so onDestroyActionMode follows every click.
        mode.finish()
        return true
    }


    override fun onCreateActionMode(mode: ActionMode?, menu: Menu): Boolean {
        mode?.menuInflater?.inflate(R.menu.action_mode_downloads_menu, menu)
        return true
    }

    override fun onDestroyActionMode(mode: ActionMode?) {

        if (!deleteRequested) {
            adapter.selectedIds.clear()
        }
        (owner as AdapterCallback).fragment.actionMode = null
        adapter.selectionState.clear()
        adapter.setSelectionMode(false)
        // Rebinds every row so the buttons come back and the selection marks go.
        adapter.notifyDataSetChanged()
    }

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {

        return false
    }

    interface Owner {

    }
}
