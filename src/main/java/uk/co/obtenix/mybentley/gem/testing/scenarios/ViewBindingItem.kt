/*
 * Provides a list row type for items of MainType. createViewHolder inflates the binding through
 * creator. Each bind passes the binding, the holder as lifecycle owner, the item and the edit-mode
 * state to binder. Because this is a data class, two instances are equal when their creator and
 * binder are equal.
 */
package uk.co.obtenix.mybentley.gem.testing.scenarios

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter.AdapterItem
import uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter.StringIdentifiable
import uk.co.obtenix.mybentley.fragment.EditModeViewState

/**
 * Item plugin with a main item that inflates the given [creator] lambda
 * and binds the main item with the [binder] lambda.
 */
data class ViewBindingItem<MainType : StringIdentifiable, Binding : ViewBinding>(
    private val creator: ((LayoutInflater, ViewGroup, Boolean) -> Binding),
    private val binder: (Binding, LifecycleOwner, MainType, EditModeViewState<*>?) -> Unit
) : AdapterItem<MainType, ViewBindingItem<MainType, Binding>.ViewHolder> {

    /**
     * The casts assume the adapter pairs this item with holders it created and with MainType
     * items. A holder from elsewhere throws ClassCastException here, while the erased MainType
     * cast only fails later, where binder uses the item.
     */
    @Suppress("UNCHECKED_CAST")
    override fun bindViewHolder(
        viewHolder: RecyclerView.ViewHolder,
        item: Any,
        editModeViewState: EditModeViewState<*>?
    ) {
        (viewHolder as ViewBindingItem<MainType, Binding>.ViewHolder).bindData(item as MainType, editModeViewState)
    }

    override fun createViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        lifecycleOwner: LifecycleOwner
    ): ViewHolder {
        val binding = creator(inflater, parent, false)
        return ViewHolder(binding, lifecycleOwner)
    }

    inner class ViewHolder(
        val viewBinding: Binding,
        parentLifecycleOwner: LifecycleOwner
    ) : AdapterItem.ViewHolder<MainType>(viewBinding.root, parentLifecycleOwner) {

        override fun bindData(item: MainType, editModeViewState: EditModeViewState<*>?) {
            super.bindData(item, editModeViewState)
            binder.invoke(viewBinding, this, item, editModeViewState)
        }
    }
}
