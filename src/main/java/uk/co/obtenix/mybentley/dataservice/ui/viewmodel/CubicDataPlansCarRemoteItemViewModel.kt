/*
 * Supplies a car-remote list cell for data plans with a fixed icon, subtitle and status, and a
 * click that opens a web form. A click launches a coroutine that asks the IdentityKit connector
 * for a result. On Success, that result's access token and the vehicle's localized registration
 * name build a CubicDataPlansWebFormViewModel, whose fragment is shown through uiPresenting. On
 * Failure, an SDK error with a generic title is presented instead. The three bindables are set
 * once and not updated in this class, so status, disabled and hidden stay at their initial values.
 */
package uk.co.obtenix.mybentley.dataservice.ui.viewmodel

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewModelScope
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.constantBindable
import kotlinx.coroutines.launch
import technology.cariad.cat.idk.IdentityKit
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Success
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.carremote.ui.viewmodel.CarRemoteItemViewModel
import uk.co.obtenix.mybentley.carremote.ui.viewmodel.CarRemoteStatus
import uk.co.obtenix.mybentley.dataservice.data.DataServicesAvailabilityProvider
import uk.co.obtenix.mybentley.dataservice.ui.CubicDataPlansWebFormFragment
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.ui.banner.presentSdkError
import uk.co.obtenix.mybentley.util.kotlin.getStringById
import uk.co.obtenix.mybentley.vehicle.VehicleViewModel
import uk.co.obtenix.mybentley.vehicle.imageResourceByName

class CubicDataPlansCarRemoteItemViewModel(
    private val vehicleViewModel: VehicleViewModel,
    private val idkConnector: IdentityKit.Connector,
    uiPresentingGetter: () -> UIPresenting?,
) : CarRemoteItemViewModel(uiPresentingGetter) {

    /**
     * Resolved once at construction from the application context; the property is nullable because
     * ContextCompat.getDrawable can return null.
     */
    override val icon: Drawable? = ContextCompat.getDrawable(
        ApplicationContextProvider.applicationContext,
        vehicleViewModel.vehicle.bentleyVehicle.imageResourceByName(R.string.data_service_icon_name, R.drawable.ic_data_service, "data_service")
    )

    override val title = getStringById(R.string.data_services_title)
    override val subtitle: String get() = title

    /**
     * Each tap launches its own coroutine in viewModelScope, so the suspend token request runs off
     * the click call and is cancelled when the view model is cleared.
     */
    private val remoteCellClickListener: () -> Unit = { viewModelScope.launch { createDetailFragmentSafely() } }
    override val clickAction: (() -> Unit) get() = remoteCellClickListener

    /**
     * Served as the disabled flag; it starts false and nothing here changes it, so the cell stays
     * enabled.
     */
    private val loadingBindable: ValueBindable<Boolean> = constantBindable(value = false)
    /**
     * Served as the hidden flag; it starts false and is not changed here, so the cell stays
     * visible.
     */
    private val busyBindable = constantBindable(value = false)
    private val statusBindable = constantBindable<CarRemoteStatus>(value = CarRemoteStatus.Simple(getStringById(R.string.data_services_status)))

    override val statusSummary: ValueBindable<CarRemoteStatus> get() = statusBindable
    override val disabledFlag: ValueBindable<Boolean> get() = loadingBindable
    override val hiddenFlag: ValueBindable<Boolean> get() = busyBindable

    /**
     * Starts null; this cell opens its detail through the click action rather than through this
     * property.
     */
    override var fragment: Fragment? = null

    private suspend fun createDetailFragmentSafely() {
        // Both branches go through uiPresenting, so if the getter yields null, nothing is shown
        // and the failure is dropped silently.
        idkConnector.authenticate().let { result ->
            when (result) {
                is Success -> {
                    // The token is read at click time, so each opened form carries the token
                    // returned for that tap.
                    val webFormViewModel = CubicDataPlansWebFormViewModel(
                        accessToken = result.result.token,
                        registrationCountryLocale = with(DataServicesAvailabilityProvider) { vehicleViewModel.vehicle.localizedName }
                    )
                    uiPresenting?.pushFragment(CubicDataPlansWebFormFragment.newInstance(webFormViewModel))
                }

                is Failure -> uiPresenting?.presentSdkError(
                    getStringById(R.string.error_generic_title),
                    result.error as SDKError
                )
            }
        }
    }
}
