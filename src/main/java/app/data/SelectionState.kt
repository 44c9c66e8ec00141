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
    var position: Int = 0
    var imageList: MutableList<MediaItem> = mutableListOf()
    var videoList: MutableList<MediaItem> = mutableListOf()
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
     * Section 1 is images, 2 is saved and 3 is videos. getList and getUri fall back to videoList
     * for any other code, while removeItem and setList ignore it.
     */
    fun getList(section: Int): MutableList<MediaItem> {
        return when (section) {
            1 -> imageList
            2 -> savedList
            3 -> videoList
            else -> videoList
        }
    }

    /**
     * An out-of-range position throws IndexOutOfBoundsException.
     */
    fun removeItem(position: Int, section: Int) {
        when (section) {
            1 -> imageList.removeAt(position)
            2 -> savedList.removeAt(position)
            3 -> videoList.removeAt(position)
        }
    }

    /**
     * Stores the caller's list itself, so later changes made through that reference show up here.
     */
    fun setList(pojoList: MutableList<MediaItem>, section: Int) {
        when (section) {
            1 -> imageList = pojoList
            2 -> savedList = pojoList
            3 -> videoList = pojoList
        }
    }

    fun getUri(position: Int, section: Int) = run {
        when (section) {
            1 -> imageList[position].uri
            2 -> savedList[position].uri
            3 -> videoList[position].uri
            else -> videoList[position].uri
        }

    }

}
