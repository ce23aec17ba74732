/*
 * Lets a FrameLayout be offset by a fraction of its own size instead of in pixels. Setting
 * xFraction or yFraction turns it into translationX or translationY. Before layout the size is
 * still 0, so the value is kept and a pre-draw listener reapplies both fractions once the view is
 * measured.
 */
package uk.co.obtenix.mybentley.ui.animation

import android.content.Context
import android.util.AttributeSet
import android.view.ViewTreeObserver
import android.widget.FrameLayout

class SlidingFrameLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    var xFraction = 0.0f
        set(value) {
            field = value

            if (width == 0) {
                installPreDrawListener()
                return
            }

            // For example, a width of 400 with xFraction 0.5 gives translationX 200, and -1 moves
            // the view one full width left.
            translationX = width * value
        }

    var yFraction = 0.0f
        set(value) {
            field = value

            if (height == 0) {
                installPreDrawListener()
                return
            }

            translationY = height * value
        }

    inner class OnPreDrawListener : ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {
            viewTreeObserver.removeOnPreDrawListener(preDrawListener)
            preDrawListener = null
            setFractions(xFraction, yFraction)
            return true
        }
    }

    var preDrawListener: ViewTreeObserver.OnPreDrawListener? = null

    // Re-applies the fractions once the view has been measured
    fun installPreDrawListener() {
        if (preDrawListener == null) {
            preDrawListener = OnPreDrawListener()
            viewTreeObserver.addOnPreDrawListener(preDrawListener)
        }
    }

    fun setFractions(xFraction: Float, yFraction: Float) {
        this.xFraction = xFraction
        this.yFraction = yFraction
    }
}
