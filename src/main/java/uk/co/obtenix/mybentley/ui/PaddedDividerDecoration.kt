/*
 * Draws item separators for a RecyclerView. getItemOffsets reserves dividerWidth pixels below each
 * item in vertical lists, or to its right otherwise, and onDraw paints into that space. Colors,
 * width and inset are read from theme attributes once in init. Vertical lists get a two-colored
 * line from drawHorizontal, and other orientations get the divider drawable from drawVertical.
 */
package uk.co.obtenix.mybentley.ui

import uk.co.obtenix.mybentley.ui.dpToPx
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt
import uk.co.obtenix.mybentley.R

/**
 * A [RecyclerView.ItemDecoration] which draws dividers between item views.
 *
 * With [RecyclerView.VERTICAL] orientation a line is drawn below every item for which
 * [drawDividerDelegate] returns true. The inset part at the start of the line uses the first
 * color, the rest of the line the second color.
 *
 * With any other orientation the divider drawable is drawn along the right edge of every item view.
 *
 * @param context A context to retrieve default values and configuration values from.
 * @param orientation The orientation of the dividers to be drawn.
 * @param drawDividerDelegate Decides for each item whether a divider is drawn below it.
 */
class PaddedDividerDecoration(
    context: Context,
    private val orientation: Int,
    private val drawDividerDelegate: (RecyclerView.ViewHolder) -> Boolean
) : RecyclerView.ItemDecoration() {

    /**
     * When null, drawVertical draws nothing.
     */
    private val divider: Drawable? = ContextCompat.getDrawable(context, R.drawable.divider_vertical)

    private val dividerWidth: Float
    private val dividerInset: Float

    /**
     * A scratch rect passed with each child to getDecoratedBoundsWithMargins. Its right edge then
     * positions the drawable.
     */
    private val dividerBounds = Rect()
    private val dividerPaint = Paint()
    private val darkPaint = Paint()

    init {
        // With a null attribute set, values come from the style named by
        // paddedDividerDecorationStyle, or from PaddedDividerDefaultStyle, else from the fallbacks
        // passed below.
        context.theme.obtainStyledAttributes(null, R.styleable.PaddedDividerDecoration,
            R.attr.paddedDividerDecorationStyle, R.style.PaddedDividerDefaultStyle).let { attributes ->
            val lightColor = attributes.getColor(R.styleable.PaddedDividerDecoration_dividerColorLight,
                context.getColor(android.R.color.transparent))
            val darkColor = attributes.getColor(R.styleable.PaddedDividerDecoration_dividerColorDark,
                context.getColor(android.R.color.darker_gray))
            dividerWidth = attributes.getDimension(R.styleable.PaddedDividerDecoration_dividerWidth, 1.dpToPx(context).toFloat())
            dividerInset = attributes.getDimension(R.styleable.PaddedDividerDecoration_dividerInset, 16.dpToPx(context).toFloat())
            attributes.recycle()
            dividerPaint.color = lightColor
            dividerPaint.strokeWidth = dividerWidth
            darkPaint.color = darkColor
            darkPaint.strokeWidth = dividerWidth
        }
    }

    private fun drawVertical(canvas: Canvas, parent: RecyclerView) {
        canvas.save()
        val top: Int
        val bottom: Int
        // With clipToPadding set, the divider spans only the padded height and drawing is clipped
        // to the padded area. Otherwise it spans the full height.
        if (parent.clipToPadding) {
            top = parent.paddingTop
            bottom = parent.height - parent.paddingBottom
            canvas.clipRect(parent.paddingStart, top,
                parent.width - parent.paddingEnd, bottom)
        } else {
            top = 0
            bottom = parent.height
        }

        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            parent.layoutManager?.getDecoratedBoundsWithMargins(child, dividerBounds)
            // Adding translationX keeps the divider with a child that is sliding sideways.
            // Example: right 300 and translation 12.6 give 313, and a drawable 2 wide gives left
            // 311.
            val right = dividerBounds.right + child.translationX.roundToInt()
            val left = right - (divider?.intrinsicWidth ?: 0)
            divider?.setBounds(left, top, right, bottom)
            divider?.draw(canvas)
        }
        canvas.restore()
    }

    private fun drawHorizontal(canvas: Canvas, parent: RecyclerView) {
        canvas.save()
        val left: Int
        val right: Int

        if (parent.clipToPadding) {
            // The inset is added on top of the start padding. Example: padding 8 and inset 16 give
            // left 24.
            left = parent.paddingStart + dividerInset.toInt()
            right = parent.width - parent.paddingEnd
            canvas.clipRect(left, parent.paddingTop, right,
                parent.height - parent.paddingBottom)
        } else {
            left = dividerInset.toInt()
            right = parent.width
        }

        val childCount = parent.childCount
        canvas.restore()
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val leftF = left.toFloat()
            val outset = 0
            // Example: with child.bottom 100 and dividerWidth 2, topF is 100, bottomF is 102, and
            // the line is drawn at y 101, centered in the strip reserved below the child.
            val topF = (child.bottom + outset).toFloat()
            val bottomF = child.bottom + dividerWidth + outset
            val diff = bottomF - topF
            // Children the delegate rejects still keep their reserved strip, but no line is drawn
            // in it.
            if (drawDividerDelegate(parent.getChildViewHolder(child))) {
                val dividerHeight = topF + diff / 2
                // The light segment runs from x 0 to left, and the dark segment runs from left to
                // the child's right edge.
                canvas.drawLine(0F, dividerHeight, leftF, dividerHeight, dividerPaint)
                canvas.drawLine(leftF, dividerHeight, child.right.toFloat(), dividerHeight, darkPaint)
            }
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (orientation == RecyclerView.VERTICAL) {
            // Rounded to whole pixels, so a width of 1.5 reserves 2.
            outRect.set(0, 0, 0, dividerWidth.roundToInt())
        } else {
            outRect.set(0, 0, dividerWidth.roundToInt(), 0)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.layoutManager == null) {
            return
        }
        if (orientation == RecyclerView.VERTICAL) {
            drawHorizontal(c, parent)
        } else {
            drawVertical(c, parent)
        }
    }
}
