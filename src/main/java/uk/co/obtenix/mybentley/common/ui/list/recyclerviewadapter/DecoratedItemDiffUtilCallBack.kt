/*
 * BaseAdapter sets recyclerView on attach and clears it on detach, so it is null before attachment
 * and after detachment.
 */
package uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/**
 * Item callback that can use the [RecyclerView] the adapter is attached to when comparing items.
 * @param <T> the type of item comparison is done on
 */
abstract class DecoratedItemDiffUtilCallBack<T> : DiffUtil.ItemCallback<T>() {
    var recyclerView: RecyclerView? = null
}
