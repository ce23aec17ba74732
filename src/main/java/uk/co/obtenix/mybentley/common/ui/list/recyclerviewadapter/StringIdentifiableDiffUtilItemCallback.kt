/*
 * Decides DiffUtil item identity by String id and content sameness by equality. When two items are
 * already equal, any EquatingItemDecoration attached to the RecyclerView takes part in the
 * decision.
 */
package uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter

class StringIdentifiableDiffUtilItemCallback : DecoratedItemDiffUtilCallBack<StringIdentifiable>() {

    override fun areContentsTheSame(
        oldItem: StringIdentifiable,
        newItem: StringIdentifiable
    ): Boolean {
        val equal = oldItem == newItem
        // Copied to a local so the null check holds for the rest of the method.
        val recyclerView = recyclerView
        if (equal && recyclerView != null) {
            // Maps each index below itemDecorationCount through getItemDecorationAt and keeps only
            // EquatingItemDecoration instances.
            val equivalenceHandlers = (0.until(recyclerView.itemDecorationCount))
                .map(recyclerView::getItemDecorationAt)
                .filterIsInstance<EquatingItemDecoration<*>>()
                as List<EquatingItemDecoration<StringIdentifiable>>

            if (equivalenceHandlers.isNotEmpty()) {
                // With handlers present, the result is true only when no handler's areEquivalent
                // returns true.
                return equivalenceHandlers.none {
                    it.areEquivalent(
                        recyclerView,
                        this,
                        oldItem,
                        newItem
                    )
                }
            }
        }
        // Unequal items, a missing recyclerView or no handlers fall back to plain equality.
        return equal
    }

    /**
     * Matching ids mark the same item even when contents differ, so DiffUtil reports a change
     * rather than a removal plus an insertion.
     */
    override fun areItemsTheSame(
        oldItem: StringIdentifiable,
        newItem: StringIdentifiable
    ): Boolean
        = oldItem.id == newItem.id
}
