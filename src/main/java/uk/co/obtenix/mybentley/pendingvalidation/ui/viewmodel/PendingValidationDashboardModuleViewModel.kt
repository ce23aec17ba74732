/*
 * Decides whether the pending-validation card and its next-steps section are shown. Card
 * visibility is a bindable derived from the vehicle's capabilities and its isPendingValidation
 * flag. Next-steps visibility is fixed at construction from the device type and market region.
 */
package uk.co.obtenix.mybentley.pendingvalidation.ui.viewmodel

import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.computedBindable
import uk.co.obtenix.mybentley.BentleyApplication
import uk.co.obtenix.mybentley.dashboard.ui.viewmodel.DashboardModuleViewModel
import uk.co.obtenix.mybentley.login.useraccount.UserAccountViewModel
import uk.co.obtenix.mybentley.util.MarketRegionManager
import uk.co.obtenix.mybentley.vehicle.VehicleViewModel

class PendingValidationDashboardModuleViewModel(val vehicle: VehicleViewModel): DashboardModuleViewModel() {

    companion object Initializer {

        /**
         * Reads the vehicle's pending-validation flag, which feeds visibleBindable below.
         */
        private fun canValidate(pdivm: PendingValidationDashboardModuleViewModel) = pdivm.vehicle.vehicle.isVinUnverified()

        /**
         * A null vehicle yields null, so no view model or module is built.
         */
        fun create(vehicle: VehicleViewModel?, userAccountViewModel: UserAccountViewModel?) =
                vehicle?.let { PendingValidationDashboardModuleViewModel(vehicle) }

    }

    override val visibleBindable: ValueBindable<Boolean> = vehicle.vehicle.capabilities.let {
        computedBindable(it) { canValidate(this) }
    }

    /**
     * Evaluated once when the view model is built, so later changes to device or region are not
     * reflected.
     */
    internal val isNextStepsVisible: Boolean =
        !BentleyApplication.isTablet && !MarketRegionManager.isSouthKorea()

}
