/*
 * Animates ViewPager pages by position. Pages on the left keep their normal look and slide, pages
 * on the right are pinned in place, faded and scaled, and pages more than one screen away are
 * hidden.
 */
package app.download.transformer

import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs

/**
 * Slides the page on the left out as usual; the page on the right fades and shrinks in from
 * behind it.
 */
class DepthPageTransformer : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        when {
            position < -1 || position > 1 -> page.alpha = 0f
            position <= 0 -> {
                page.alpha = 1f
                page.translationX = 0f
                page.scaleX = 1f
                page.scaleY = 1f
            }
            else -> {
                page.alpha = 1 - position
                // Cancels the default slide, so the page stays in place behind the current one
                page.translationX = page.width * -position
                // Scale runs from 1 at position 0 to 0.75 at position 1. At 0.5 it is 0.875, with
                // alpha 0.5 and the page shifted back half its width.
                val scale = 0.75f + 0.25f * (1 - abs(position))
                page.scaleX = scale
                page.scaleY = scale
            }
        }
    }
}
