/*
 * Builds the pages of a fragment pager whose page count comes from the constructor, creating a new
 * fragment whenever the pager asks for one.
 */
package app.adapter

import androidx.fragment.app.Fragment

import app.fragments.InstagramStatus
import app.fragments.WhatsAppStatus

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class MainPagerAdapter(
    fm: FragmentManager,
    private val count: Int
) : FragmentPagerAdapter(fm, BEHAVIOR_SET_USER_VISIBLE_HINT) {

    override fun getItem(position: Int): Fragment {
        // Position 0 gives WhatsAppStatus and 1 gives InstagramStatus; any other position, such as
        // 2 when count is 3, also gives WhatsAppStatus.
        return when (position) {
            0 -> WhatsAppStatus()
            1 -> InstagramStatus()
            else -> WhatsAppStatus()
        }
    }

    override fun getCount(): Int {
        return count
    }
}
