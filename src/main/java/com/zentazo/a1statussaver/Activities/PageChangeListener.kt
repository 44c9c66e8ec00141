/*
 * Forwards each page selection to the preview activity, re-hiding system UI and updating its
 * arrows.
 */
package com.zentazo.a1statussaver.Activities

import androidx.viewpager.widget.ViewPager

class PageChangeListener(val activity: MediaPreviewActivity): ViewPager.SimpleOnPageChangeListener() {
    override fun onPageSelected(position: Int) {

        activity.hideSystemUi()

        activity.updateArrows(position)
    }
}
