/*
 * Keeps its own MapVisibleRectBehavior installed on the CoordinatorLayout params, and outlines
 * that behavior's inner and outer visible rectangles when the map bounding-box preference is on.
 * The behavior is attached during construction and again each time layout params are set.
 */
package uk.co.obtenix.mybentley.navigation.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import uk.co.obtenix.mybentley.common.preferences.Preferences

class MapVisibleRectView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) : View(context, attrs, defStyleAttr, defStyleRes) {
    companion object

    val behavior = MapVisibleRectBehavior(context, null)
    val paint = Paint()

    /**
     * The safe cast gives null when params are absent or are not CoordinatorLayout params, and
     * then nothing is attached.
     */
    init {
        (layoutParams as? CoordinatorLayout.LayoutParams)?.apply {
            behavior = this@MapVisibleRectView.behavior
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (Preferences.Gem.Navigation.showMapBoundingBox.value) {
            // inner zone
            paint.color = 0xff0000ff.toInt()
            paint.strokeWidth = 15.0f
            paint.style = Paint.Style.STROKE
            canvas.drawRect(behavior.getInnerVisibleRect(), paint)

            // outer zone
            paint.color = 0xff00ffff.toInt()
            canvas.drawRect(behavior.getOuterVisibleRect(), paint)
        }
    }

    /**
     * The behavior is assigned before the params are handed on, so any params the parent supplies
     * arrive already carrying it.
     */
    override fun setLayoutParams(params: ViewGroup.LayoutParams?) {
        (params as? CoordinatorLayout.LayoutParams)?.apply {
            behavior = this@MapVisibleRectView.behavior
        }
        super.setLayoutParams(params)
        requestLayout()
    }
}
