/*
 * Draws a graph backdrop: a Y-axis along the left edge, an X-axis along the bottom edge, and
 * evenly spaced horizontal grid lines rising from the bottom. Callers pass the step count and the
 * pixel height of the tallest bar through setGridData, which stores both and requests a redraw.
 * onDraw then divides that height into gridSteps equal bands and draws one line at the top of each
 * band.
 */
package uk.co.obtenix.mybentley.ui.graph

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.ui.dpToPx

@Suppress("MagicNumber") // Doesn't really matter for how we draw - just the coordinates for
// the axis
class GraphGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private var gridSteps: Int = 0
    private var maxBarHeight: Float = 0f
    val axisPaint = Paint().apply {
        style = Paint.Style.STROKE
        color = context.getColor(R.color.graph_axis)
        strokeWidth = 1.dpToPx(context).toFloat()
    }
    val linePaint = Paint().apply {
        style = Paint.Style.STROKE
        color = context.getColor(R.color.graph_grid_line)
        strokeWidth = 1.dpToPx(context).toFloat()
    }

    /**
     * Until this is called gridSteps is 0, so only the two axes are drawn.
     */
    fun setGridData(stepCount: Int, maxBarHeight: Float) {
        this.gridSteps = stepCount
        this.maxBarHeight = maxBarHeight
        invalidate() // Trigger redraw
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val width = width.toFloat()
        // Both axes sit one pixel inside the left and bottom edges of the view.
        val bottomY = height - 1f

        // Draw Y-axis
        canvas.drawLine(1f, 1f, 1f, bottomY, axisPaint)

        // Draw X-axis
        canvas.drawLine(1f, bottomY, width, bottomY, axisPaint)

        // Draw horizontal grid lines
        val stepHeight = maxBarHeight / gridSteps
        (1..gridSteps).forEach { i ->
            val y = bottomY - (i * stepHeight)
            // Example: maxBarHeight 200 with 4 steps gives stepHeight 50, so lines at bottomY
            // minus 50, 100, 150 and 200; the top line marks maxBarHeight, and with 0 steps the
            // range is empty and no grid line is drawn.
            canvas.drawLine(1f, y, width, y, linePaint)
        }
    }
}
