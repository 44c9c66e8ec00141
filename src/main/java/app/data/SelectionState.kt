package app.data

import app.model.MediaItem

/**
 * A single shared instance, reached only through getInstance().
 */
class SelectionState private constructor() {

    var selectionMode: Boolean = false
    /**
     * Counts tab changes and drawer actions for the ad frequency; starts at 0, before any.
     */
    var adActionCount: Int = 0
    var statusList: MutableList<MediaItem> = mutableListOf()
    var instagramList: MutableList<MediaItem> = mutableListOf()
    var savedList: MutableList<MediaItem> = mutableListOf()

    companion object {

        private var instance: SelectionState? = null

        fun getInstance() = run {

            instance ?: SelectionState().also {
                instance = it
            }

        }
    }

    /**
     * Section 1 is the WhatsApp statuses, 2 the saved statuses and 3 the Instagram downloads.
     * getList and getUri fall back to instagramList for any other code, while removeItem and
     * setList ignore it.
     */
    fun getList(section: Int): MutableList<MediaItem> {
        return when (section) {
            1 -> statusList
            2 -> savedList
            3 -> instagramList
            else -> instagramList
        }
    }

    /**
     * An out-of-range position throws IndexOutOfBoundsException.
     */
    fun removeItem(position: Int, section: Int) {
        when (section) {
            1 -> statusList.removeAt(position)
            2 -> savedList.removeAt(position)
            3 -> instagramList.removeAt(position)
        }
    }

    /**
     * Stores the caller's list itself, so later changes made through that reference show up here.
     */
    fun setList(items: MutableList<MediaItem>, section: Int) {
        when (section) {
            1 -> statusList = items
            2 -> savedList = items
            3 -> instagramList = items
        }
    }

    fun getUri(position: Int, section: Int) = run {
        when (section) {
            1 -> statusList[position].uri
            2 -> savedList[position].uri
            3 -> instagramList[position].uri
            else -> instagramList[position].uri
        }

    }

}
