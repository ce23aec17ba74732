/*
 * Derives a dashboard card's remote lock/unlock state for one vehicle from a shared RLUViewModel,
 * which the companion's create builds from a VehicleViewModel. The availability and progress flags
 * read isEnabled, isActionPending and pendingAction, while visibility depends on the vehicle
 * alone.
 */
package uk.co.obtenix.mybentley.rlu.ui.viewmodel

import de.ixmevex.bindables.computedBindable
import technology.cariad.cat.mbb.remotelockunlock.LockUnlockAction
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.dashboard.ui.viewmodel.DashboardModuleViewModel
import uk.co.obtenix.mybentley.login.useraccount.UserAccountViewModel
import uk.co.obtenix.mybentley.util.kotlin.formatString
import uk.co.obtenix.mybentley.vehicle.Vehicle
import uk.co.obtenix.mybentley.vehicle.VehicleViewModel
import uk.co.obtenix.mybentley.vehicle.createRLUViewModel
import uk.co.obtenix.mybentley.vehicle.shouldHideDashboardModules

class RLUDashboardViewModel private constructor(
    val rluViewModel: RLUViewModel,
    private val userAccountViewModel: UserAccountViewModel?,
    private val vehicle: Vehicle
) : DashboardModuleViewModel() {

    /**
     * Rebuilt on each read: the status value string is inserted into the status format string.
     */
    val formatStatusText: String
        get() {
            val status = formatString(R.string.rlu_dashboard_status_value)
            return formatString(R.string.rlu_dashboard_status_format, status)
        }

    override val visibleBindable = computedBindable(userAccountViewModel?.loginState, userAccountViewModel?.selectedVehicleViewModel) {
        // The lambda ignores the values of loginState and selectedVehicleViewModel and asks only
        // shouldHideDashboardModules; when userAccountViewModel is null, both arguments passed are
        // null.
        !vehicle.shouldHideDashboardModules
    }

    val deactivationReason = rluViewModel.deactivationReason

    /**
     * True only when RLU is enabled and no action is pending.
     */
    val lockAvailable = computedBindable(rluViewModel.isEnabled(), rluViewModel.isActionPending) {
        val rluEnabled = rluViewModel.isEnabled().value
        rluEnabled && !rluViewModel.isActionPending.value
    }

    /**
     * Same rule as lockAvailable, so lock and unlock are offered or withheld together.
     */
    val unlockAvailable = computedBindable(rluViewModel.isEnabled(), rluViewModel.isActionPending) {
        val rluEnabled = rluViewModel.isEnabled().value
        rluEnabled && !rluViewModel.isActionPending.value
    }

    val lockInProgress = computedBindable(rluViewModel.pendingAction, rluViewModel.isActionPending) {
        val pendingAction = rluViewModel.pendingAction.value
        val action = pendingAction?.action
        val actionType = action?.type
        // True only for a pending LOCK while isActionPending is true; a null pendingAction or
        // action gives false.
        actionType == LockUnlockAction.Type.LOCK && rluViewModel.isActionPending.value
    }

    val unlockInProgress = computedBindable(rluViewModel.pendingAction, rluViewModel.isActionPending) {
        val pendingAction = rluViewModel.pendingAction.value
        val action = pendingAction?.action
        val actionType = action?.type
        // Mirror of lockInProgress for UNLOCK, so at most one of the two flags is true at a time.
        actionType == LockUnlockAction.Type.UNLOCK && rluViewModel.isActionPending.value
    }

    companion object Initializer {

        /**
         * Returns null when vehicleViewModel is null or createRLUViewModel yields no RLUViewModel;
         * userAccountViewModel may be null.
         */
        fun create(vehicleViewModel: VehicleViewModel?, userAccountViewModel: UserAccountViewModel?): RLUDashboardViewModel? {
            vehicleViewModel?.let {
                val rluViewModel = vehicleViewModel.createRLUViewModel()
                rluViewModel?.let {
                    return RLUDashboardViewModel(rluViewModel, userAccountViewModel, vehicleViewModel.vehicle)
                }
            }
            return null
        }
    }
}
