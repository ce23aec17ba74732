/*
 * Provides a list row that has no data item of its own: it inflates a view binding with the given
 * creator and, on each bind, hands the binding and holder to an optional binder lambda.
 */
package uk.co.obtenix.mybentley.gem.testing.scenarios

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter.ItemPlugin
import uk.co.obtenix.mybentley.fragment.EditModeViewState

/**
 * Static item plugin without a main item that inflates the given [creator] lambda.
 */
class StaticViewBindingItem<Binding : ViewBinding>(
    private val creator: (LayoutInflater, ViewGroup, Boolean) -> Binding,
    private val binder: ((Binding, ItemPlugin.ViewHolder) -> Unit)? = null
) : ItemPlugin<StaticViewBindingItem<Binding>.ViewHolder> {

    override fun createViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        lifecycleOwner: LifecycleOwner?
    ): ViewHolder {
        // Passing false leaves the view unattached, because RecyclerView adds item views to the
        // parent itself.
        val binding = creator(inflater, parent, false)

        return ViewHolder(binding, lifecycleOwner!!)
    }

    inner class ViewHolder(
        val viewBinding: Binding,
        parentLifecycleOwner: LifecycleOwner
    ) : ItemPlugin.ViewHolder(viewBinding.root, parentLifecycleOwner) {

        override fun bindData(item: Unit, editModeViewState: EditModeViewState<*>?) {
            super.bindData(item, editModeViewState)
            // This runs after the base bind; if no binder is set, binding does nothing more.
            binder?.invoke(viewBinding, this)
        }
    }
}
