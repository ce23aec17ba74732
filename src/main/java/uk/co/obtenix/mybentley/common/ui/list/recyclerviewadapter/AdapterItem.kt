/*
 * Describes one kind of main row: how to create its view holder and how to bind an item to it.
 * bindViewHolder takes an untyped holder and item, so implementations must cast them. BaseAdapter
 * uses createViewHolder for every view type other than the header and footer types. Adapter passes
 * in the row's edit state, which may be null.
 */
package uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import uk.co.obtenix.mybentley.common.ui.list.BindableAdapter
import uk.co.obtenix.mybentley.fragment.EditModeViewState

interface AdapterItem<T : Any, out VH : AdapterItem.ViewHolder<T>> {
    abstract class ViewHolder<T : Any>(
        view: View,
        lifecycleOwner: LifecycleOwner
    ) : BindableAdapter.BindableViewHolder<T>(view, lifecycleOwner)

    fun createViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        lifecycleOwner: LifecycleOwner
    ): ViewHolder<T>

    fun bindViewHolder(
        viewHolder: RecyclerView.ViewHolder,
        item: Any,
        itemEditState: EditModeViewState<*>?
    )
}
