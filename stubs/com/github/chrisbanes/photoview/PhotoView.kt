// Stand-in for PhotoView (com.github.chrisbanes.photoview.PhotoView), written from its callers: an
// ImageView whose scale can be set; no pinch gestures.
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class PhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ImageView(context, attrs) {

    var isZoomable = true

    /**
     * Scales the whole view with no limit check. PhotoView instead zooms the image inside the
     * view, within its minimum and maximum scale.
     */
    fun setScale(scale: Float, animate: Boolean) {
        if (animate) {
            animate().scaleX(scale).scaleY(scale)
        } else {
            scaleX = scale
            scaleY = scale
        }
    }
}
