package app.adapter

import android.util.Log

import app.model.MediaItem

import k.l.a.j_2
import k.l.a.s

class MediaPagerAdapter(
    fragmentManager: j_2,
    val pagerList: List<MediaItem>,
        val mode: Int
) : s(fragmentManager) {

    // -2 (POSITION_NONE) makes the pager recreate every page on data change
    override fun a(`object`: Any): Int {
        return -2
    }

    /**
     * Page count always equals pagerList's current size; each call also logs it for debugging.
     */
    override fun a(): Int {
        Log.d("Count", "${pagerList.size}")
        return pagerList.size
    }

}
