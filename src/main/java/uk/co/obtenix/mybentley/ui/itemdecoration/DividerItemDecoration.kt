/*
 * Draws a divider drawable along the bottom edge of RecyclerView children, inset by fixed start
 * and end paddings. The drawing pass walks the attached children in order. For each child it asks
 * a view-type delegate or an index delegate whether a divider belongs between that child and the
 * next one. With neither delegate, every pair gets a divider, and the view-type delegate wins when
 * both are given. drawDivider places the drawable from the child's bounds and translation, copies
 * the child's alpha, and reuses one Rect across calls.
 */
package uk.co.obtenix.mybentley.ui.itemdecoration

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt

/**
 * Adds dividers to elements inside a [RecyclerView].
 */
@Suppress("MagicNumber")
open class DividerItemDecoration(
    private val divider: Drawable?,
    private val paddingStart: Int,
    private val paddingEnd: Int,
    private val viewTypeDelegate: ShowDividerWithViewTypeDelegate? = null,
    private val indexDelegate: ShowDividerWithIndexDelegate? = null,
    private val bounds: Rect = Rect(),
    private val drawDividerForLastElement: Boolean = false
) : RecyclerView.ItemDecoration() {

    /**
     * Without a delegate, every attached child except the last gets a divider.
     */
    constructor(divider: Drawable, paddingStart: Int, paddingEnd: Int) :
        this(divider, paddingStart, paddingEnd, null, null)

    constructor(
        divider: Drawable,
        paddingStart: Int,
        paddingEnd: Int,
        viewTypeDelegate: ShowDividerWithViewTypeDelegate?
    ) : this(divider, paddingStart, paddingEnd, viewTypeDelegate, null)

    constructor(
        divider: Drawable,
        paddingStart: Int,
        paddingEnd: Int,
        indexDelegate: ShowDividerWithIndexDelegate?
    ) : this(divider, paddingStart, paddingEnd, null, indexDelegate)

    /**
     * You can pass a [ShowDividerWithViewTypeDelegate], if you want to show a divider below an item
     * depending on the items view type and the view type of the following item.
     */
    interface ShowDividerWithViewTypeDelegate {
        /**
         * Gets the information about two view types and decides they should draw a divider between
         * them.
         */
        fun shouldShowDividerForViewType(
            viewTypeCurrentItem: Int,
            viewTypeNextItem: Int
        ): Boolean
    }

    /**
     * You can pass a [ShowDividerWithIndexDelegate], if you want to show
     * a divider depending on the items indexes.
     */
    interface ShowDividerWithIndexDelegate {
        /**
         * Gets the information about two item indexes and decides they should draw a divider
         * between them
         */
        fun shouldShowDividerForIndex(
            indexCurrentItem: Int,
            indexNextItem: Int
        ): Boolean
    }

    // Draws the dividers below the visible children.
    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // The clip below is set inside this saved state, and the restore at the end keeps it from
        // affecting later drawing on the canvas.
        c.save()
        val left: Int
        val right: Int
        // When the list clips to its padding, both the clip and the divider span start inside that
        // padding; otherwise the span covers the full width.
        if (parent.clipToPadding) {
            left = parent.paddingStart
            right = parent.width - parent.paddingEnd
            c.clipRect(
                left,
                parent.paddingTop,
                right,
                parent.height - parent.paddingBottom
            )
        } else {
            left = 0
            right = parent.width
        }

        // Example: parent paddingStart 16, width 400 and paddingEnd 16, with decoration paddings
        // 24 and 0, give a divider running from x 40 to x 384.
        val paddingStart = left + paddingStart
        val paddingEnd = right - paddingEnd
        // By default the last attached child is left out, so 5 children visit indices 0 to 3;
        // drawDividerForLastElement includes the last child.
        var childCount = parent.childCount - 1
        if (drawDividerForLastElement) {
            childCount = parent.childCount
        }
        val viewTypeDelegate = viewTypeDelegate
        val indexDelegate = indexDelegate
        for (i in 0..<childCount) {
            val child = parent.getChildAt(i)
            // The delegates decide from the pair formed by this child and the child laid out after
            // it.
            val nextChild = parent.getChildAt(i + 1)

            if (viewTypeDelegate != null) {
                val currentItemViewType = parent.getChildViewHolder(child).itemViewType
                val nextItemViewType = nextChild?.let { parent.getChildViewHolder(it).itemViewType }
                    ?: RecyclerView.INVALID_TYPE
                if (viewTypeDelegate.shouldShowDividerForViewType(
                        currentItemViewType,
                        nextItemViewType
                    )
                ) {
                    drawDivider(c, parent, paddingStart, paddingEnd, child)
                }
            } else if (indexDelegate != null) {
                if (indexDelegate.shouldShowDividerForIndex(
                        parent.getChildAdapterPosition(child),
                        parent.getChildAdapterPosition(nextChild)
                    )
                ) {
                    drawDivider(c, parent, paddingStart, paddingEnd, child)
                }
            } else {
                drawDivider(c, parent, paddingStart, paddingEnd, child)
            }
        }
        c.restore()
    }

    fun drawDivider(
        c: Canvas,
        parent: RecyclerView,
        paddingStart: Int,
        paddingEnd: Int,
        child: View
    ) {
        parent.getDecoratedBoundsWithMargins(child, bounds)
        // Adding the rounded translationY makes the divider follow a child that is moving, and the
        // divider's intrinsic height is measured upward from that bottom edge. Example: bottom
        // 300, translationY 10.4 and height 2 give top 308 and bottom 310.
        val translatedBottom = bounds.bottom + child.translationY.roundToInt()
        // A null divider gives zero height, and nothing is drawn.
        val translatedTop = translatedBottom - (divider?.intrinsicHeight ?: 0)
        divider?.setBounds(paddingStart, translatedTop, paddingEnd, translatedBottom)
        // Maps the child's 0–1 alpha onto the drawable's 0–255 scale so the divider fades with its
        // item; 0.5 gives 127.
        divider?.alpha = (child.alpha * 255).toInt()
        divider?.draw(c)
    }
}
