/*
 * Defines a plug-in that builds a list row's view holder from an inflater, a parent and an
 * optional lifecycle owner, and may return null. Its holders bind with Unit in place of row data.
 */
package uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import uk.co.obtenix.mybentley.common.ui.list.BindableAdapter

interface ItemPlugin<ViewHolder : ItemPlugin.ViewHolder> {
    fun createViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        lifecycleOwner: LifecycleOwner?
    ): ViewHolder?

    abstract class ViewHolder(view: View, lifecycleOwner: LifecycleOwner) :
        BindableAdapter.BindableViewHolder<Unit>(view, lifecycleOwner) {
        // Passes Unit and a null second argument to bindData, for rows that carry no data of their
        // own.
        fun bindUnit() = super.bindData(Unit, null)
    }
}
