/*
 * Builds an address form whose text fields are tied to the matching view-model values, plus a
 * country row that opens a modal selectable list built from the same view model. Editing the
 * postcode clears the manual-entry flag. Changing the country tests the postcode against that
 * country's pattern and then sets or clears the flag. The flag drives updateInputState, which
 * switches the postcode field between error styling and its normal look. Subclasses supply onSave,
 * which runs from the button, and may override isFormDisplayed, which is passed to the country
 * list.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.ui.address

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import de.ixmevex.bindables.addLifecycleObserver
import de.ixmevex.bindables.addLifecycleObserverNotifying
import de.ixmevex.viewbinders.bindText
import kotlin.properties.Delegates
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.analytics.fullstory.FSAnalyticsHelpers
import uk.co.obtenix.mybentley.common.ui.list.filterablelist.SelectableFilterListFragment
import uk.co.obtenix.mybentley.databinding.FragmentVtsRegistrationAddressBinding
import uk.co.obtenix.mybentley.fragment.ToolBarViewModelFragment
import uk.co.obtenix.mybentley.observables.bindEditText
import uk.co.obtenix.mybentley.ui.applySystemBarsPadding

abstract class VTSAddressFragment : ToolBarViewModelFragment<VTSAddressViewModel>() {
    open val isFormDisplayed: Boolean = false
    /**
     * Holds the postcode field's untinted text color so updateInputState can restore it; the
     * notNull delegate throws if it is read before onCreateContentView assigns it.
     */
    private var defaultTextColor by Delegates.notNull<Int>()

    lateinit var binding: FragmentVtsRegistrationAddressBinding

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Assigned before the observers below, which read it immediately when notifying
        binding = FragmentVtsRegistrationAddressBinding.inflate(inflater, container, false)
        binding.apply {
            // Read while the field is still untinted, and before the manual-entry observer below,
            // which calls updateInputState and so reads this value.
            defaultTextColor = fifthInput.currentTextColor

            // Any postcode edit drops the error styling; only the country observer below sets the
            // flag again.
            viewModel.postcodeBindable.addLifecycleObserver(viewLifecycleOwner) {
                viewModel.dismissManualEntry()
            }
            viewModel.manualEntryBindable.addLifecycleObserverNotifying(viewLifecycleOwner, true) {
                updateInputState()
            }
            // Re-check the postcode against the selected country's pattern
            viewModel.countryCodeBindable.addLifecycleObserverNotifying(viewLifecycleOwner, true) {
                // An empty postcode always clears the flag, so a blank form is never flagged. A
                // non-empty postcode with no pattern for the new country also sets the flag,
                // because isPostcodeValid returns false when there is no pattern.
                if (!viewModel.isPostcodeValid()
                    && viewModel.postcodeBindable.value.isNotEmpty()
                ) {
                    viewModel.showManualEntry()
                } else {
                    viewModel.dismissManualEntry()
                }
            }

            firstInput.bindEditText(viewLifecycleOwner, viewModel.addressBindable)
            secondInput.bindEditText(viewLifecycleOwner, viewModel.addressLine2Bindable)
            thirdInput.bindEditText(viewLifecycleOwner, viewModel.addressLine3Bindable)
            fourthInput.bindEditText(viewLifecycleOwner, viewModel.cityBindable)
            fifthInput.bindEditText(viewLifecycleOwner, viewModel.postcodeBindable)
            // sixthInput is tied to localeBindable, so it shows the selected country's localized
            // name.
            sixthInput.bindText(viewLifecycleOwner, viewModel.localeBindable)

            sixthInput.setOnClickListener {
                // The view model is handed over because it implements SelectableFilterList;
                // isFormDisplayed is passed with it.
                presentFragmentModally(
                    SelectableFilterListFragment.newInstance(
                        viewModel,
                        isFormDisplayed
                    ),
                    false
                )
            }

            button.applySystemBarsPadding()
            button.setOnClickListener { onSave() }

            // These fields hold personal address data, so they are masked from FullStory session
            // capture.
            FSAnalyticsHelpers.excludeViews(
                listOf(
                    firstInput,
                    secondInput,
                    thirdInput,
                    fourthInput,
                    fifthInput,
                    sixthInput
                )
            )
        }

        return binding.root
    }

    abstract fun onSave()

    /**
     * With manual entry on, the postcode text and its background tint use the error color and
     * firstLabel is shown. With it off, the text returns to defaultTextColor, the tint is cleared
     * to null so the background's own tint applies, and the label is hidden.
     */
    fun updateInputState() = binding.run {
        val isManualEntry = viewModel.manualEntryBindable.value
        val color = if (isManualEntry) color(R.color.error) else defaultTextColor
        fifthInput.setTextColor(color)
        fifthInput.backgroundTintList = if (isManualEntry) {
            ColorStateList.valueOf(color(R.color.error))
        } else {
            null
        }
        firstLabel.isVisible = isManualEntry
    }
}
