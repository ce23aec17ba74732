/*
 * Renders the pager pages and gives each page's button a label and an action based on its position
 * in the list. submitList diffs the new list against the stored one through the inner callback and
 * then replaces it. Each view holder receives the item, its position and the total count, and
 * chooses between the scroll-forward and close lambdas supplied by the fragment.
 */
package uk.co.obtenix.mybentley.whatsnew.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.databinding.LayoutWhatsnewItemBinding
import uk.co.obtenix.mybentley.util.kotlin.localizedString
import uk.co.obtenix.mybentley.whatsnew.data.model.WhatsNewItem

class WhatsNewItemAdapter(
    val scrollToNextListener: () -> Unit,
    val closeListener: () -> Unit
) : RecyclerView.Adapter<WhatsNewItemAdapter.WhatsnewItemViewholder>() {

    /**
     * Starts empty, so the first submitList is reported as pure insertions.
     */
    private var items = emptyList<WhatsNewItem>()

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WhatsnewItemViewholder {
        return LayoutInflater.from(parent.context).inflate(R.layout.layout_whatsnew_item, parent, false).run {
            WhatsnewItemViewholder(this)
        }
    }

    override fun onBindViewHolder(holder: WhatsnewItemViewholder, position: Int) {
        // The item count is passed along so the holder can tell first, middle and last pages
        // apart.
        holder.bind(items[position], position, itemCount)
    }

    fun submitList(list: List<WhatsNewItem>) {
        // The diff must be computed against the old list, so items is replaced only after the
        // updates are dispatched.
        DiffUtil.calculateDiff(WhatsnewItemDiffCallback(items, list)).dispatchUpdatesTo(this)
        items = list
    }

    inner class WhatsnewItemViewholder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val binding = LayoutWhatsnewItemBinding.bind(itemView)

        private fun onButtonClick(position: Int, itemCount: Int, view: View) {
            when {
                // With 6 items, positions 0 to 4 scroll forward and position 5 closes.
                position < itemCount - 1 -> scrollToNextListener()
                else -> closeListener()
            }
        }

        fun bind(
            item: WhatsNewItem,
            position: Int,
            itemCount: Int
        ) {
            binding.run {
                textTitle.text = item.title
                textBody.text = item.description
                iconStart.setImageResource(item.drawable)
                // The listener captures position and itemCount at bind time, so they change only
                // when the holder is bound again.
                actionButton.setOnClickListener { onButtonClick(position, itemCount, it) }
                // The last-page check comes first, so a one-item list shows the close label even
                // at position 0.
                if (position == itemCount - 1) {
                    actionButton.text = localizedString(R.string.whats_new_button_close)
                } else if (position == 0) {
                    actionButton.text = localizedString(R.string.whats_new_button_first)
                } else {
                    actionButton.text = localizedString(R.string.whats_new_button_next)
                }
            }
        }
    }

    inner class WhatsnewItemDiffCallback(
        private val oldList: List<WhatsNewItem>,
        private val newList: List<WhatsNewItem>
    ) : DiffUtil.Callback() {

        /**
         * Identity compares all three fields, the same as the content check. Any field change
         * therefore counts as a removal plus an insertion, not an in-place change.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition].title == newList[newItemPosition].title &&
                    oldList[oldItemPosition].description == newList[newItemPosition].description &&
                    oldList[oldItemPosition].drawable == newList[newItemPosition].drawable
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition].title == newList[newItemPosition].title &&
                    oldList[oldItemPosition].description == newList[newItemPosition].description &&
                    oldList[oldItemPosition].drawable == newList[newItemPosition].drawable
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        override fun getOldListSize(): Int {
            return oldList.size
        }
    }
}
