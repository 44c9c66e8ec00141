package app.adapter

import android.util.Log

import app.model.MediaItem

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import app.fragments.MediaPreviewFragment

class MediaPagerAdapter(
    fragmentManager: FragmentManager,
    val items: MutableList<MediaItem>,
        val mode: Int
) : FragmentStatePagerAdapter(fragmentManager) {

    // POSITION_NONE makes the pager recreate every page on data change
    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

    /**
     * Page count always equals items' current size; each call also logs it for debugging.
     */
    override fun getCount(): Int {
        Log.d("Count", "${items.size}")
        return items.size
    }

    override fun getItem(position: Int): Fragment {
        return MediaPreviewFragment.newInstance(position, mode)
    }

}
