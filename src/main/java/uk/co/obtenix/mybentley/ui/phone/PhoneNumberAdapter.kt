/*
 * Lists phone numbers in the phone number chooser dialog, one row each with its label and number.
 * Tapping a row opens the dialler with that number filled in.
 */
package uk.co.obtenix.mybentley.ui.phone

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import uk.co.obtenix.mybentley.common.ui.list.BindableAdapter
import uk.co.obtenix.mybentley.databinding.LayoutListItemPhonenumbersDialogBinding
import uk.co.obtenix.mybentley.device.PhoneNumberManager
import uk.co.obtenix.mybentley.fragment.EditModeViewState

/**
 * Holds a fixed list of numbers given at construction. The context may be null and is passed on to
 * PhoneNumberManager.dial as it is.
 */
class PhoneNumberAdapter(
    private val parentLifecycleOwner: LifecycleOwner,
    private val context: Context?,
    override val items: List<DialogPhoneNumber>,
) : BindableAdapter<DialogPhoneNumber>() {

    /**
     * Inflated with attachToRoot false, since the RecyclerView attaches each row itself.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): PhoneNumberViewHolder =
        PhoneNumberViewHolder(
            LayoutListItemPhonenumbersDialogBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false),
            parentLifecycleOwner
        )

    /**
     * Inner, so the click listener can reach the adapter's context.
     */
    inner class PhoneNumberViewHolder(
        private val binding: LayoutListItemPhonenumbersDialogBinding,
        parentLifecycleOwner: LifecycleOwner
    ) : BindableAdapter.BindableViewHolder<DialogPhoneNumber>(binding.root, parentLifecycleOwner) {

        override fun bindData(item: DialogPhoneNumber, editModeViewState: EditModeViewState<*>?) {
            super.bindData(item, editModeViewState)
            binding.phoneNumberLabel.text = item.label
            // GONE rather than INVISIBLE, so a null or empty label takes no space and the number
            // sits alone in the row.
            binding.phoneNumberLabel.visibility = if (item.label.isNullOrEmpty()) View.GONE else View.VISIBLE
            binding.phoneNumberValue.text = item.number
            // Set again on every bind, so a recycled row dials the number of the item it now
            // shows, not the one it showed before.
            binding.root.setOnClickListener { PhoneNumberManager.dial(item.number, context) }
        }
    }
}
