/*
 * Base adapter in which each view holder gets its own lifecycle owner for the span of one binding.
 * onBindViewHolder passes the item at the position to BindableViewHolder.bindData. bindData
 * destroys any earlier owner and takes a new one from the parent through destroyableLifecycleOf.
 * onViewRecycled then calls recycle to destroy that owner, and getLifecycle reads it, so the
 * lifecycle may only be used after the first bindData.
 */
package uk.co.obtenix.mybentley.common.ui.list

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.fragment.EditModeViewState
import uk.co.obtenix.mybentley.util.kotlin.DestroyableLifecycleOwner
import uk.co.obtenix.mybentley.util.kotlin.destroyableLifecycleOf

/**
 * A [RecyclerView.Adapter] whose [BindableViewHolder]s bind themselves to their item.
 *
 * When a view holder is recycled, [onViewRecycled] releases it through [BindableViewHolder.recycle].
 *
 * Note - Each ViewHolder binds itself to its data through [BindableViewHolder.bindData].
 */
abstract class BindableAdapter<ItemType> : RecyclerView.Adapter<BindableAdapter.BindableViewHolder<ItemType>>() {

    /**
     * Backs both getItemCount and onBindViewHolder; subclasses supply the list.
     */
    abstract val items: List<ItemType>

    /**
     * [BindableViewHolder] that binds to the provided data.
     */
    abstract class BindableViewHolder<T>(
        itemView: View,
        private val parentLifecycleOwner: LifecycleOwner,
    ) : RecyclerView.ViewHolder(itemView), LifecycleOwner {

        // Null until the first bindData; recycle destroys the owner but leaves it set until the
        // next bind replaces it.
        private var viewHolderLifecycleOwner: DestroyableLifecycleOwner? = null

        /**
         * Overwrite this method in order to bind your UI according to the given [item]
         */
        open fun bindData(item: T, editModeViewState: EditModeViewState<*>? = null) {
            // clean up if binding occurs prior to recycling
            viewHolderLifecycleOwner?.destroy()
            viewHolderLifecycleOwner = parentLifecycleOwner.destroyableLifecycleOf()
        }

        /**
         * Call this to recycle the ViewHolder and free resources.
         */
        open fun recycle() {
            // The elvis branch runs when viewHolderLifecycleOwner is null, that is when recycle is
            // reached before any bindData.
            viewHolderLifecycleOwner?.destroy()
                ?: L.logWarn { "recycle(): Was called before the viewholder was bound - this should not happen and may be an API misuse!" }
        }

        override val lifecycle: Lifecycle
            get() = viewHolderLifecycleOwner?.lifecycle
                ?: throw IllegalStateException("Cannot use the lifecycle before the element was bound")
    }

    override fun onBindViewHolder(holder: BindableViewHolder<ItemType>, position: Int) {
        // Positions outside 0 until itemCount are skipped, so this call leaves the holder unbound
        // and its lifecycle unchanged.
        if (position >= 0 && position < itemCount) {
            holder.bindData(
                item = items[position],
                editModeViewState = null
            )
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onViewRecycled(holder: BindableViewHolder<ItemType>) {
        super.onViewRecycled(holder)
        holder.recycle()
    }
}
