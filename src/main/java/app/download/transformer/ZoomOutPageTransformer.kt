/*
 * Scales, shifts and fades each ViewPager page by its distance from the centre, and hides pages
 * more than one screen away.
 */
package app.download.transformer

import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs
import kotlin.math.max

/**
 * Pages shrink to 85% and fade to half as they move away from the centre.
 */
class ZoomOutPageTransformer : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        if (position < -1 || position > 1) {
            page.alpha = 0f
            return
        }
        val scale = max(0.85f, 1 - abs(position))
        val gap = page.width * (1 - scale) / 2
        // Moves the shrunken page toward the centre by half the width it lost. At position 0.1 the
        // scale is 0.9, the shift is 5% of the width and alpha is about 0.67.
        page.translationX = if (position < 0) gap else -gap
        page.scaleX = scale
        page.scaleY = scale
        page.alpha = 0.5f + (scale - 0.85f) / 0.15f * 0.5f
    }
}
