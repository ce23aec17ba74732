/*
 * Draws group header views above the first item of each group in a RecyclerView and reserves
 * vertical space for them. Items are fetched by adapter position through itemGetter and mapped to
 * a group name. A position starts a group when its name differs from the name at the previous
 * position. getItemOffsets pushes such items down by the header height, and the drawing pass
 * paints the cached header into that gap. The pass also records whether each item was last drawn
 * with a header, so areEquivalent can detect when that state would flip.
 */
package uk.co.obtenix.mybentley.ui.itemdecoration

import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import java.util.WeakHashMap
import uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter.EquatingItemDecoration
import uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter.StringIdentifiable

/**
 * Adds headers above the grouped elements inside a [RecyclerView].
 *
 * Example usage:
 *
 * ```
 * myRecyclerView.addItemDecoration(
 *     HeaderItemDecoration(
 *         createHeader = { groupName: String ->
 *             TextView(myRecyclerView.context).apply { text = groupName  }
 *         },
 *         itemGetter = { position: Int -> myItems.getOrNull(position) },
 *         headerMappings = { item: MyItem -> item.groupName }
 *     )
 * )
 * ```
 */
@Suppress("MagicNumber")
class HeaderItemDecoration<T : StringIdentifiable>(
    private val createHeader: (groupName: String) -> View,
    private val itemGetter: (Int) -> T?,
    private val headerMappings: (item: T) -> String?,
    private val showSingleHeader: Boolean = true
) : EquatingItemDecoration<T>() {

    /**
     * Holds one measured header per group name, created on first use and kept for the decoration's
     * lifetime; a new group name always gets a new view.
     */
    private val headerViews: MutableMap<String, View> = mutableMapOf()
    /**
     * Weak keys let items dropped from the list be collected without clearing this map; writes
     * lock on the map itself.
     */
    private val headerDisplayFlags = WeakHashMap<T, Boolean>()

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val adapterPosition = parent.getChildAdapterPosition(view)
        // Example: with groups A, A, B at positions 0 to 2 and more than one group, positions 0
        // and 2 get the header height as their top offset and position 1 gets 0.
        val headerHeight = if (adapterPosition != RecyclerView.NO_POSITION) {
            if (isGroupStart(parent, adapterPosition)) {
                // The header is measured and laid out the first time it is fetched, so its height
                // is already known here before any draw.
                getHeaderView(parent, adapterPosition)?.height ?: 0
            } else {
                0
            }
        } else {
            0
        }
        outRect.set(0, headerHeight, 0, 0)
    }

    // Draws a header above the first visible child of each group.
    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        var previousGroupName: String? = null
        val childCount = parent.childCount
        // Computed once per pass; while showSingleHeader is true this is always true.
        val hasMultipleGroups = hasMultipleGroups(parent)
        for (i in 0..<childCount) {
            val childView = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(childView)
            if (position != RecyclerView.NO_POSITION) {
                val groupName = getGroupName(position)
                // This compares against the previous visible child rather than the previous
                // adapter position, so the first visible child with a position always gets a
                // header drawn above it, even when it is mid-group.
                if (hasMultipleGroups && groupName != previousGroupName) {
                    updateDisplaysHeader(position, true)
                    previousGroupName = groupName
                    drawHeader(parent, position, c, childView)
                } else {
                    updateDisplaysHeader(position, false)
                }
            }
        }
    }

    /**
     * Nothing is recorded when itemGetter returns null for the position.
     */
    private fun updateDisplaysHeader(adapterPosition: Int, displaysHeader: Boolean) {
        itemGetter(adapterPosition)?.let { item ->
            synchronized(headerDisplayFlags) {
                headerDisplayFlags[item] = displaysHeader
            }
        }
    }

    override fun areEquivalent(
        recyclerView: RecyclerView,
        callback: DiffUtil.ItemCallback<T>,
        oldItem: T,
        newItem: T
    ): Boolean {
        // An item that was never drawn counts as not having displayed a header.
        val didDisplayHeader = headerDisplayFlags[oldItem] ?: false
        val itemCount = recyclerView.adapter?.itemCount ?: 0
        // Scans adapter positions until callback.areItemsTheSame returns true for a current item paired with
        // newItem; -1 from indexOfFirst becomes null, and each call is linear in the item count.
        val position = (0..<itemCount).asSequence()
            .map { index -> itemGetter(index) }
            .indexOfFirst { item -> item?.let { callback.areItemsTheSame(it, newItem) } == true }
            .takeUnless { it == -1 }
        // Example: a header shown before and a position that still starts a group give true !=
        // true, which is false. If the position no longer starts a group, the result is false !=
        // true, which is true. An item not found counts as not starting a group.
        return (position?.let { isGroupStart(recyclerView, it) } == true) != didDisplayHeader
    }

    private fun drawHeader(
        recyclerView: RecyclerView,
        adapterPosition: Int,
        canvas: Canvas,
        itemView: View
    ) {
        val view = getHeaderView(recyclerView, adapterPosition)
        if (view != null) {
            // The header was laid out at origin 0,0, so translating the canvas to the child's left
            // edge and header top draws it in place; restore undoes the translation.
            canvas.save()
            val left = itemView.left
            val top = getHeaderTop(recyclerView, itemView, adapterPosition)
            canvas.translate(left.toFloat(), top.toFloat())
            view.translationX = left.toFloat()
            view.translationY = top.toFloat()
            view.draw(canvas)
            canvas.restore()
        }
    }

    private fun getHeaderView(parent: RecyclerView, position: Int): View? {
        val groupName = getGroupName(position)
        return if (groupName != null) {
            headerViews.getOrPut(groupName) {
                val headerView = createHeader(groupName)
                // The header's width is measured against the list's measured width minus
                // horizontal padding. The height spec is unspecified, so the header takes its
                // natural height unless its layout params set an exact size.
                val widthSpec =
                    View.MeasureSpec.makeMeasureSpec(parent.measuredWidth, View.MeasureSpec.EXACTLY)
                val heightSpec = View.MeasureSpec.makeMeasureSpec(
                    parent.measuredHeight,
                    View.MeasureSpec.UNSPECIFIED
                )
                val childWidth = ViewGroup.getChildMeasureSpec(
                    widthSpec,
                    parent.paddingStart + parent.paddingEnd,
                    headerView.layoutParams.width
                )
                val childHeight = ViewGroup.getChildMeasureSpec(
                    heightSpec,
                    parent.paddingTop + parent.paddingBottom,
                    headerView.layoutParams.height
                )
                headerView.measure(childWidth, childHeight)
                headerView.layout(
                    0,
                    0,
                    headerView.measuredWidth,
                    headerView.measuredHeight
                )
                headerView
            }
        } else {
            null
        }
    }

    private fun getHeaderTop(parent: RecyclerView, child: View, position: Int): Int {
        val headerHeight = getHeaderView(parent, position)?.height ?: 0
        // Example: a child at y 120 with a 40-pixel header puts the header's top at 80, inside the
        // gap reserved by getItemOffsets; child.y already includes the child's translation.
        return child.y.toInt() - headerHeight
    }

    private fun getGroupName(position: Int): String? {
        val item = itemGetter(position)
        return if (item != null) {
            headerMappings(item)
        } else {
            null
        }
    }

    private fun isGroupStart(parent: RecyclerView, position: Int): Boolean {
        // Position 0 starts a group whenever groups are shown. A null name next to a non-null one
        // counts as a change, and two nulls do not.
        if (position >= 1) {
            val previousGroupName = getGroupName(position - 1)
            val currentGroupName = getGroupName(position)
            return hasMultipleGroups(parent) && previousGroupName != currentGroupName
        } else {
            return hasMultipleGroups(parent)
        }
    }

    /**
     * With showSingleHeader false this maps every adapter position to a group name, so each call
     * costs time linear in the item count. Null names are dropped, and headers appear only when at
     * least two distinct names exist.
     */
    private fun hasMultipleGroups(parent: RecyclerView): Boolean {
        val childCount = parent.adapter?.itemCount ?: 0
        return if (showSingleHeader) {
            true
        } else {
            val visibleGroupNames = ((0..<childCount).mapNotNull { index ->
                getGroupName(index)
            })
            visibleGroupNames.distinct().count() > 1
        }
    }
}
