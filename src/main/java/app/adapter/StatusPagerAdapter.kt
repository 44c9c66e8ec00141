/*
 * Builds the two status pages of a fragment pager whose page count comes from the constructor;
 * only the visible page is resumed, under BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT.
 */
package app.adapter

import androidx.fragment.app.Fragment

import app.fragments.InstaSaveFragment
import app.fragments.WhatsAppStatusFragment

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class StatusPagerAdapter(
    fm: FragmentManager,
    private val count: Int
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment {
        // Position 0 gives WhatsAppStatusFragment and 1 gives InstaSaveFragment; any other
        // position falls back to WhatsAppStatusFragment.
        return when (position) {
            0 -> {
                WhatsAppStatusFragment()
            }
            1 -> {
                InstaSaveFragment()
            }
            else -> WhatsAppStatusFragment()
        }
    }

    override fun getCount(): Int {
        return count
    }
}
