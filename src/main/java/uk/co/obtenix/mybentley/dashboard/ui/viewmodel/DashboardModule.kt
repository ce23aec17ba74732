/*
 * Base contract for every dashboard module: an observable visibility flag, a per-module spacer
 * preference, and factories that produce modules.
 */
package uk.co.obtenix.mybentley.dashboard.ui.viewmodel

import de.ixmevex.bindables.ValueBindable

import uk.co.obtenix.mybentley.login.useraccount.UserAccountViewModel
import uk.co.obtenix.mybentley.vehicle.VehicleViewModel

interface DashboardModule {

    val visibleBindable: ValueBindable<Boolean>

    interface Initializer {
        // Returning null means this module is not shown for the given vehicle and account.
        fun create(
            vehicleViewModel: VehicleViewModel,
            userAccountViewModel: UserAccountViewModel?
        ): DashboardModule?
    }

    interface UserDependantInitializer {
        fun create(userAccountViewModel: UserAccountViewModel): DashboardModule?
    }

    /**
     * Defaults to true; override it to drop the spacer below this module.
     */
    val showSpacerAfter: Boolean get() = true
}
