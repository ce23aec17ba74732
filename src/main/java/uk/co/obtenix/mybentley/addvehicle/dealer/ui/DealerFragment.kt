/*
 * Shows the dealer step of adding a vehicle: a tappable field showing the selected dealer, and a
 * continue button. The field shows the dealer's name or a placeholder, and tapping it opens the
 * dealer picker. The continue button opens the web flow and is enabled only while the view model
 * reports a selected dealer. Navigation and back handling both go through the
 * AddVehicleViewModel's fragmentDelegate. That view model must be assigned through newInstance
 * before the view is created, because every binding reads it.
 */
package uk.co.obtenix.mybentley.addvehicle.dealer.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import de.ixmevex.viewbinders.bindEnabled
import de.ixmevex.viewbinders.bindText
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.addvehicle.ui.AddVehicleFragmentItem
import uk.co.obtenix.mybentley.addvehicle.ui.viewmodel.AddVehicleViewModel
import uk.co.obtenix.mybentley.analytics.fragmentTag
import uk.co.obtenix.mybentley.databinding.FragmentDealerBinding
import uk.co.obtenix.mybentley.fragment.ToolBarViewModelFragment
import uk.co.obtenix.mybentley.ui.applySystemBarsPadding

class DealerFragment : ToolBarViewModelFragment<AddVehicleViewModel>(), CoroutineScope {

    companion object {
        /**
         * The view model is assigned directly to the new instance, so the fragment observes the
         * same object the caller holds.
         */
        fun newInstance(viewModel: AddVehicleViewModel): DealerFragment {
            return DealerFragment().apply {
                this.viewModel = viewModel
            }
        }
    }

    lateinit var binding: FragmentDealerBinding

    override val title: String = formatString(R.string.dealer_title)

    private val job: CompletableJob = SupervisorJob()
    override val coroutineContext: CoroutineContext = job + Dispatchers.Default

    private val subtitle: String =
        formatString(R.string.dealer_subtitle)

    /**
     * The header text is the subtitle; title is exposed separately through the overridden
     * property.
     */
    override val titleText: String get() = subtitle

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout is inflated without attaching to container, and binding is assigned before
        // the bind helpers use its views.
        binding = FragmentDealerBinding.inflate(inflater, container, false)
        bindSearchDealer(binding.nameText)
        bindContinue(binding.button)
        return binding.root
    }

    private fun bindSearchDealer(textView: TextView) {
        // The formatter block re-runs whenever selectedDealer changes while the view lifecycle is
        // active. It reads the TextView from the enclosing call, so getDealerText can recolour it as well as
        // return text.
        textView.bindText(
            viewLifecycleOwner,
            viewModel.selectedDealer
        ) { _, _ ->
            getDealerText(textView)
        }
        textView.setOnClickListener {
            viewModel.fragmentDelegate?.showItem(AddVehicleFragmentItem.DEALER_PICKER)
        }
    }

    private fun bindContinue(button: View) {
        button.applySystemBarsPadding()

        button.setOnClickListener {
            viewModel.fragmentDelegate?.showItem(AddVehicleFragmentItem.ADD_VEHICLE_WEB_FLOW)
        }
        // The button's enabled state follows dealerSelected for the lifetime of the view.
        button.bindEnabled(
            viewLifecycleOwner,
            viewModel.dealerSelected
        )
    }

    override fun onBackPressed(): Boolean {
        // When a delegate exists, its answer for this fragment's class name decides whether the
        // back press was handled; only without one does the base class handle it.
        viewModel.fragmentDelegate?.let { delegate ->
            return delegate.onBackPressed(fragmentTag())
        }
        return super.onBackPressed()
    }


    private fun getDealerText(textView: TextView): String {
        // A missing dealer and a dealer whose name value is null both give the placeholder in the
        // secondary colour; a non-null name is shown in the primary colour.
        val value = viewModel.selectedDealer.value?.name?.value
        return if (value != null) {
            textView.setTextColor(color(R.color.textPrimary))
            value
        } else {
            textView.setTextColor(color(R.color.textSecondary))
            formatString(R.string.dealer_select_placeholder)
        }
    }
}
