/*
 * Posts once after layout so the opening page gets the same handling as later page selections.
 */
package com.zentazo.a1statussaver.Activities

class InitialPageRunnable(val pageListener: PageChangeListener,val activity: MediaPreviewActivity):java.lang.Runnable {
    override fun run() {
      pageListener.onPageSelected(activity.viewPager.currentItem)
    }

}
