/*
 * Item decoration that also decides whether an old and a new item are equivalent, given the
 * RecyclerView and a diff callback; either value may be null.
 */
package uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

abstract class EquatingItemDecoration <T>: RecyclerView.ItemDecoration() {
    abstract fun areEquivalent(
        recyclerView: RecyclerView,
        callBack: DiffUtil.ItemCallback<T>,
        oldValue: T,
        newValue: T
    ): Boolean
}
