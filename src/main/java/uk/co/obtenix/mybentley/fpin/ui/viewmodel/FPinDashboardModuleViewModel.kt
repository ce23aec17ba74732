/*
 * Holds the state behind the FPin dashboard tile, taken from the vehicle and user-account view
 * models. Visibility is a bindable derived from several values, and the subtitle reuses the
 * account's user-id bindable. Instances can only be made through the Initializer, which needs both
 * view models.
 */
package uk.co.obtenix.mybentley.fpin.ui.viewmodel

import de.ixmevex.bentleyconnector.vehicles.UserRole
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.computedBindable
import uk.co.obtenix.mybentley.dashboard.ui.viewmodel.DashboardModuleViewModel
import uk.co.obtenix.mybentley.login.useraccount.UserAccountViewModel
import uk.co.obtenix.mybentley.vehicle.VehicleViewModel

class FPinDashboardModuleViewModel private constructor(
    private val vehicle: VehicleViewModel,
    private val userAccount: UserAccountViewModel
) : DashboardModuleViewModel() {

    /**
     * This is true only when the user is not logged in, the vehicle's imageResource equals
     * UserRole.inactiveVin and hasServiceEnabled is true. loginState, imageResource and
     * hasServiceEnabled are the bindables passed to computedBindable.
     */
    private val visible =
        computedBindable(userAccount.loginState, vehicle.imageResource, vehicle.hasServiceEnabled) {
            userAccount.loginState.value != true && vehicle.imageResource.value == UserRole.inactiveVin && vehicle.hasServiceEnabled.value
        }

    val subtitleBindable = userAccount.userIdBindable

    companion object Initializer {
        fun create(vehicleViewModel: VehicleViewModel?, userAccountViewModel: UserAccountViewModel?): FPinDashboardModuleViewModel? {
            // Missing input returns null instead of throwing, so callers can skip the module.
            return if (vehicleViewModel == null || userAccountViewModel == null) null else FPinDashboardModuleViewModel(
                vehicleViewModel,
                userAccountViewModel
            )
        }
    }

    override val visibleBindable: ValueBindable<Boolean> get() = visible
}
