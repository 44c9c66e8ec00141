package app.adapter

import androidx.fragment.app.Fragment

import app.fragments.InstaSaveFragment
import app.fragments.WhatsAppStatusFragment

import k.l.a.j_2
import k.l.a.q_2

class StatusPagerAdapter(
    fm: j_2,
    val count: Int
) : q_2(fm, 1) {

    /**
     * Positions other than 0 or 1 yield another WhatsAppStatusFragment, so any count beyond 2
     * repeats that page.
     */
    override fun a(position: Int): Fragment {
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

    override fun a(): Int {
        return count
    }
}
