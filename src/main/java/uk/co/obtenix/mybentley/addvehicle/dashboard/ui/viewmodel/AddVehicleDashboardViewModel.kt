/*
 * Holds the signed-in user account for a dashboard module view model. The private constructor
 * forces creation through Initializer.create, which returns null when the user account view model
 * or its account is missing, so every instance it builds has a non-null account.
 */
package uk.co.obtenix.mybentley.addvehicle.dashboard.ui.viewmodel

import uk.co.obtenix.mybentley.dashboard.ui.viewmodel.DashboardModuleViewModel
import uk.co.obtenix.mybentley.login.useraccount.UserAccount
import uk.co.obtenix.mybentley.login.useraccount.UserAccountViewModel
import uk.co.obtenix.mybentley.vehicle.VehicleViewModel

class AddVehicleDashboardViewModel private constructor(
    val account: UserAccount?
) : DashboardModuleViewModel() {

    companion object Initializer {

        fun create(
            vehicleViewModel: VehicleViewModel?,
            userAccountViewModel: UserAccountViewModel?
        ): AddVehicleDashboardViewModel? {
            val userAccount = userAccountViewModel?.account ?: return null

            return AddVehicleDashboardViewModel(userAccount)
        }
    }
}
