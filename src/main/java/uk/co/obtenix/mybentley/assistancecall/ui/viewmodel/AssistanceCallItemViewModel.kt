/*
 * Adapts an AssistanceCallViewModel into a car-remote service list item. It shows a fixed subtitle
 * and status text, no popover, an icon looked up once for the vehicle, and a detail fragment that
 * is built lazily. Availability is not stored here: isEnabled is shared directly from the parent
 * view model, and both unavailable flags are derived from it, so they track its inverse.
 */
package uk.co.obtenix.mybentley.assistancecall.ui.viewmodel

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.derivedValueBindable
import de.ixmevex.bindables.valueBindable
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.assistancecall.ui.AssistanceCallDetailFragment
import uk.co.obtenix.mybentley.carremote.ui.viewmodel.CarRemoteStatus
import uk.co.obtenix.mybentley.carremote.ui.viewmodel.PopoverInfo
import uk.co.obtenix.mybentley.carremote.ui.viewmodel.ServiceCarRemoteItemViewModel
import uk.co.obtenix.mybentley.common.ui.BaseFragment
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs
import uk.co.obtenix.mybentley.vehicle.imageResourceByName

/**
 * The wrapped view model is used for the icon lookup, the fragment and every availability
 * bindable, so all of them refer to the same vehicle and service.
 */
class AssistanceCallItemViewModel(assistanceCallViewModel: AssistanceCallViewModel) :
        ServiceCarRemoteItemViewModel<AssistanceCallViewModel>(assistanceCallViewModel) {

    // Subtitle
    override val subtitle: String = R.string.assistance_call_subtitle.getStringWithArgs()

    // Static status text
    override val statusSummary: ValueBindable<CarRemoteStatus> =
            valueBindable(initialValue = CarRemoteStatus.Simple(R.string.assistance_call_status.getStringWithArgs()))

    // Popover info (none)
    override val popoverInfo: ValueBindable<PopoverInfo?> = valueBindable(initialValue = null)

    // Icon
    override val icon: Drawable? = ContextCompat.getDrawable(ApplicationContextProvider.applicationContext,
            assistanceCallViewModel.vehicle.bentleyVehicle.imageResourceByName(
                R.string.assistance_call_image_name, R.drawable.ic_assistance_call, "assistanceCall"))

    // Detail fragment
    override val fragment: BaseFragment by lazy {
        // Created on first access only and reused after that, so building the item never creates a
        // fragment. The fragment gets the same view model that this item wraps.
        AssistanceCallDetailFragment.newInstance(assistanceCallViewModel)
    }

    // State properties
    override val isEnabled = assistanceCallViewModel.isEnabled()

    /**
     * Lists isEnabled as its source, so the lambda runs again whenever that value changes. For
     * example, isEnabled true gives false, which marks the item as available.
     */
    override val hiddenFlag = derivedValueBindable(assistanceCallViewModel.isEnabled()) {
        !assistanceCallViewModel.isEnabled().value
    }

    /**
     * Computed exactly like hiddenFlag, so both flags flip together whenever isEnabled
     * changes.
     */
    override val disabledFlag = derivedValueBindable(assistanceCallViewModel.isEnabled()) {
        !assistanceCallViewModel.isEnabled().value
    }
}
