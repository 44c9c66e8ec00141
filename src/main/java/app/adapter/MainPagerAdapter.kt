package app.adapter

import androidx.fragment.app.Fragment

import app.fragments.InstagramStatus
import app.fragments.WhatsAppStatus

import k.l.a.j_2
import k.l.a.q_2

class MainPagerAdapter(
    fm: j_2,
    val count: Int
) : q_2(fm, 0) {

    /**
     * Positions other than 0 and 1 return another WhatsApp page, so counts above 2 repeat it.
     */
    override fun a(position: Int): Fragment {
        return when (position) {
            0 -> WhatsAppStatus()
            1 -> InstagramStatus()
            else -> WhatsAppStatus()
        }
    }

    override fun a(): Int {
        return count
    }
}
