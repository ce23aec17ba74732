/*
 * Presents a remote vehicle tracking view model as a car-remote list item. The title and status
 * text are fixed, the icon is resolved from the vehicle's model, and the details screen is built
 * on demand from the same view model.
 */
package uk.co.obtenix.mybentley.rvt

import androidx.core.content.ContextCompat

import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.carremote.ui.viewmodel.CarRemoteStatus
import uk.co.obtenix.mybentley.carremote.ui.viewmodel.ServiceCarRemoteItemViewModel
import uk.co.obtenix.mybentley.common.ui.BaseFragment
import uk.co.obtenix.mybentley.remotevehicletracking.RVTViewModel
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs
import uk.co.obtenix.mybentley.vehicle.imageResourceByName

class RVTCarRemoteItemViewModel(
    rvtViewModel: RVTViewModel,
) : ServiceCarRemoteItemViewModel<RVTViewModel>(rvtViewModel) {
    override val title = getStringWithArgs(R.string.rvt_car_remote_title)

    /**
     * Resolved once at construction through the application context. The drawable comes from the
     * vehicle model together with a name resource, a default drawable and a key.
     */
    override val icon =
        ContextCompat.getDrawable(
            ApplicationContextProvider.applicationContext,
            rvtViewModel.vehicle.bentleyVehicle.imageResourceByName(
                R.string.rvt_icon_name,
                R.drawable.rvt_icon_default,
                "rvt",
            ),
        )

    /**
     * Lazy, so the fragment is only built when first requested; later reads return that same
     * instance.
     */
    override val fragment: BaseFragment by lazy {
        RVTDetailsFragment.newInstance(rvtViewModel)
    }

    /**
     * The status is a fixed string and is not derived from any vehicle state.
     */
    override fun createDefaultStatus(): CarRemoteStatus =
        CarRemoteStatus.Simple(
            getStringWithArgs(R.string.rvt_car_remote_status),
        )
}
