/*
 * Extension helpers that attach a DividerItemDecoration to a RecyclerView, with the drawable
 * resolved through the application-wide context. addDivider wraps a caller lambda as the index
 * delegate, so the caller decides for each adjacent pair. addDividerAt adds a divider with no
 * delegate, optionally at a chosen index in the decoration list. Both do nothing when the drawable
 * cannot be resolved.
 */
package uk.co.obtenix.mybentley.ui.itemdecoration

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.util.kotlin.convertDimension

fun RecyclerView.addDivider(
    drawableResourceId: Int = R.drawable.list_divider,
    paddingStart: Float = ApplicationContextProvider.applicationContext.convertDimension(0f),
    showDivider: (currentItemIndex: Int, nextItemIndex: Int) -> Boolean
) {
    val drawable = ContextCompat.getDrawable(ApplicationContextProvider.applicationContext, drawableResourceId)
    if (drawable != null) {
        // The end padding is always 0, and the float start inset is truncated to whole pixels, so
        // 12.9 becomes 12.
        val itemDecoration = DividerItemDecoration(
            drawable,
            paddingStart = paddingStart.toInt(),
            paddingEnd = 0,
            indexDelegate = object : DividerItemDecoration.ShowDividerWithIndexDelegate {
                override fun shouldShowDividerForIndex(
                    indexCurrentItem: Int,
                    indexNextItem: Int
                ): Boolean {
                    return showDivider(indexCurrentItem, indexNextItem)
                }
            }
        )
        this.addItemDecoration(itemDecoration)
    }
}

fun RecyclerView.addDividerAt(
    decorationIndex: Int? = null,
    paddingStart: Float = ApplicationContextProvider.applicationContext.convertDimension(0f),
) {
    val drawable = ContextCompat.getDrawable(ApplicationContextProvider.applicationContext, R.drawable.list_divider)
    val itemDecoration = drawable?.let {
        DividerItemDecoration(
            it,
            paddingStart = paddingStart.toInt(),
            paddingEnd = 0
        )
    }
    // A non-null decorationIndex inserts the decoration at that index among the list's
    // decorations; null adds it through addItemDecoration.
    if (decorationIndex != null) {
        itemDecoration?.let {
            this.addItemDecoration(it, decorationIndex)
        }
    } else {
        itemDecoration?.let {
            this.addItemDecoration(it)
        }
    }
}
