/*
 * Turns a list of StringIdentifiable main items into RecyclerView rows, with optional header and
 * footer rows supplied by ItemPlugin objects. submitList wraps the main list with DummyPluginItem
 * placeholders and hands that list to ListAdapter for diffing. mainItems keeps the unwrapped list,
 * so getItemAt can map adapter positions back through toDataPosition. getItemViewType sets the
 * view type of each position, and onCreateViewHolder picks the plugin holder or the mainItem
 * holder from that type. The diff callback receives the attached RecyclerView when it is a
 * DecoratedItemDiffUtilCallBack.
 */
package uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.mutableBindableOf
import uk.co.obtenix.mybentley.common.ui.list.BindableAdapter

/**
 * differenceCallback defaults to StringIdentifiableDiffUtilItemCallback and is handed to
 * ListAdapter, which compares rows with it.
 */
abstract class BaseAdapter<MainType : StringIdentifiable> (
    val lifecycleOwner: LifecycleOwner,
    val inflater: LayoutInflater,
    val mainItemList: ValueBindable<List<StringIdentifiable>>,
    val mainItem: AdapterItem<*, *>,
    val headerPlugin: ItemPlugin<*>?,
    val footerPlugin: ItemPlugin<*>?,
    private val differenceCallback: DiffUtil.ItemCallback<StringIdentifiable> =
        StringIdentifiableDiffUtilItemCallback()
) : ListAdapter<StringIdentifiable, BindableAdapter.BindableViewHolder<*>>(differenceCallback) {

    /**
     * Main items without placeholders; getItemAt indexes into this list, so every submission must
     * update it.
     */
    protected val mainItems: MutableBindable<List<StringIdentifiable>> = mutableBindableOf(emptyList())

    companion object {
        const val VIEW_TYPE_LIMIT = 8
    }

    /**
     * Gives a [DecoratedItemDiffUtilCallBack] access to the [RecyclerView] this adapter is attached to.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        (differenceCallback as? DecoratedItemDiffUtilCallBack<*>)?.let {
            // Only a DecoratedItemDiffUtilCallBack can hold the view; the safe cast skips any
            // other callback type.
            it.recyclerView = recyclerView
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)

        (differenceCallback as? DecoratedItemDiffUtilCallBack<*>)?.let {
            // Cleared on detach so the callback keeps no reference to a RecyclerView the adapter
            // no longer belongs to.
            it.recyclerView = null
        }
    }

    /**
     * Builds header placeholder, main items, then footer placeholder; for example, with both
     * plugins and items A and B it submits DUMMY_ID_2, A, B, DUMMY_ID_3. A null list submits only
     * the placeholders and empties mainItems.
     */
    override fun submitList(mainList: List<StringIdentifiable>?) {
        val adapterItemList : MutableList<StringIdentifiable> = mutableListOf()
        // placeholder rows for the header and footer plugins
        headerPlugin?.let { adapterItemList.add(DummyPluginItem("DUMMY_ID_2")) }
        mainList?.let { adapterItemList.addAll(it) }
        footerPlugin?.let { adapterItemList.add(DummyPluginItem("DUMMY_ID_3")) }
        // Stores the unwrapped list that getItemAt reads together with toDataPosition, which skips
        // the header row.
        mainItems.value = mainList ?: emptyList()
        super.submitList(adapterItemList)
    }

    // Returns the main item shown at an adapter position, or null for header/footer or out-of-range positions.
    fun getItemAt(position: Int): MainType? {
        @Suppress("UNCHECKED_CAST")
        return mainItems.value.getOrNull(toDataPosition(position)) as? MainType
    }

    /**
     * Takes a position in the list adapter and returns the position in the main item list
     * @param position the position in the list adapter
     * @return the position of the item in the main item list, shifted by one if a header is shown
     */
    fun toDataPosition(position: Int): Int =
        if (headerPlugin != null) position - 1 else position

    /**
     * Type 2 or 3 without the matching plugin throws IllegalStateException; any other type,
     * including 0, gets a main-item holder.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BindableAdapter.BindableViewHolder<*> {
        return when (viewType) {
            2 ->
                headerPlugin?.createViewHolder(inflater, parent, lifecycleOwner)
                    ?: throw IllegalStateException("Trying to create header view type without header plugin!")
            3 ->
                footerPlugin?.createViewHolder(inflater, parent, lifecycleOwner)
                    ?: throw IllegalStateException("Trying to create footer view type without footer plugin!")
            else -> mainItem.createViewHolder(inflater, parent, lifecycleOwner)
        }
    }

    override fun onViewRecycled(holder: BindableAdapter.BindableViewHolder<*>) {
        super.onViewRecycled(holder)
        holder.recycle()
    }

    /**
     * The header and footer each count as one row when present; for example, both plugins and 3
     * main items give 5.
     */
    private fun countAllItems(): Int {
        return listOfNotNull(headerPlugin, footerPlugin).count() + mainItems.value.size
    }

    /**
     * The header check comes first, so with a header, a footer and no main items, position 0 is
     * type 2 and position 1 is type 3. With both plugins and 3 items, position 4 is the footer and
     * positions 1 to 3 are main rows.
     */
    override fun getItemViewType(position: Int): Int {
        // header rows use view type 2, footer rows 3 and main items 0
        return when {
            headerPlugin != null && position == 0 ->
                2
            footerPlugin != null && position == countAllItems() - 1 ->
                3
            // neither header nor footer
            else ->
                0
        }
    }
}
