/*
 * Exposes one vehicle's remote honk-and-flash state to a dashboard module as derived bindables,
 * each recomputed from the RHF view model bindables it lists as dependencies. Instances are only
 * built through Initializer, which needs both a vehicle view model and an RHF view model made from
 * it. When the user picks an action, shouldConfirm decides whether a disclaimer comes first.
 * createDisclaimerViewModel then pairs that action with the callback that runs once the disclaimer
 * is confirmed.
 */
package uk.co.obtenix.mybentley.rhf.ui.viewmodel

import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.computedBindable
import technology.cariad.cat.mbb.remotehonkandflash.RemoteHonkAndFlashAction
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.service.data.PendingAction
import uk.co.obtenix.mybentley.dashboard.ui.viewmodel.DashboardModuleViewModel
import uk.co.obtenix.mybentley.login.useraccount.UserAccountViewModel
import uk.co.obtenix.mybentley.util.kotlin.getString
import uk.co.obtenix.mybentley.util.kotlin.getSuccessResultOrNull
import uk.co.obtenix.mybentley.vehicle.Vehicle
import uk.co.obtenix.mybentley.vehicle.VehicleViewModel
import uk.co.obtenix.mybentley.vehicle.createRHFViewModel
import uk.co.obtenix.mybentley.vehicle.shouldHideDashboardModules

class RHFDashboardModuleViewModel private constructor(
    val rhf: RHFViewModel,
    val userAccount: UserAccountViewModel?,
    val vehicle: Vehicle,
) : DashboardModuleViewModel() {

    /**
     * Prefers the RHF view model's own reason over the roles-and-rights one, and is null only when
     * both are null.
     */
    val deactivationReasonBindable = computedBindable(rhf.deactivationReason) {
        listOfNotNull(rhf.deactivationReason.value, rhf.rolesAndRights.deactivationReason).firstOrNull()
    }

    val disclaimerText: String
        get() = getString(R.string.rhf_disclaimer_text, getString(R.string.rhf_disclaimer_text_argument))

    /**
     * Re-evaluated when the login state or the selected vehicle changes, but the value itself
     * reads only the vehicle's hide flag.
     */
    override val visibleBindable: ValueBindable<Boolean> = computedBindable(
        userAccount?.loginState,
        userAccount?.selectedVehicleViewModel
    ) {
        vehicle.shouldHideDashboardModules.not()
    }

    /**
     * Honk, flash and honk-and-flash all need confirmation, and any other operation returns false.
     */
    fun shouldConfirm(action: RHFViewModel.Action): Boolean =
        action.operation == RHFViewModel.Operation.HONK || action.operation == RHFViewModel.Operation.HONK_AND_FLASH ||
                action.operation == RHFViewModel.Operation.FLASH

    /**
     * A null isEnabled or isExecuting counts as false, so this is true only when enabled is
     * exactly true and executing is exactly false.
     */
    val pendingAction: ValueBindable<Boolean> = computedBindable(rhf.isEnabled(), rhf.isExecuting) {
        rhf.isEnabled().value == true && rhf.isExecuting.value == false
    }
    /**
     * True only while executing with a pending FLASH or HONK_AND_FLASH action. For HONK_AND_FLASH,
     * honkEnabled is true at the same moment.
     */
    val flashEnabled: ValueBindable<Boolean> =
        computedBindable(rhf.pendingAction, rhf.isExecuting) { matchesPendingAction(rhf.pendingAction, RemoteHonkAndFlashAction.Type.FLASH) && rhf.isExecuting.value == true }
    val enabledIdle = computedBindable(rhf.isEnabled(), rhf.isExecuting) { rhf.isEnabled().value == true && rhf.isExecuting.value == false }
    val honkEnabled =
        computedBindable(rhf.pendingAction, rhf.isExecuting) { matchesPendingAction(rhf.pendingAction, RemoteHonkAndFlashAction.Type.HONK) && rhf.isExecuting.value == true }

    /**
     * True while the honk-and-flash request operation is permitted for this vehicle.
     */
    fun isRemoteServiceAvailable(): Boolean = rhf.service.mbbService
        .isHonkAvailable()

    // A combined honk-and-flash action counts for both honk and flash.
    fun matchesPendingAction(
        bindable: ValueBindable<PendingAction<RemoteHonkAndFlashAction>?>,
        type: RemoteHonkAndFlashAction.Type,
    ): Boolean =
        bindable.value?.action?.operation == type ||
                bindable.value?.action?.operation ==
                RemoteHonkAndFlashAction.Type.HONK_AND_FLASH

    fun createDisclaimerViewModel(
        action: RHFViewModel.Action,
        disclaimerConfirmedCallback: () -> Unit,
    ): RHFDisclaimerViewModel = RHFDisclaimerViewModel(action, disclaimerConfirmedCallback)

    companion object Initializer {
        fun initializer(
            vehicleViewModel: VehicleViewModel?,
            userAccountViewModel: UserAccountViewModel?,
        ): RHFDashboardModuleViewModel? {
            // Returns null when vehicleViewModel is null or yields no RHF view model.
            val rhf = vehicleViewModel?.createRHFViewModel() ?: return null

            return RHFDashboardModuleViewModel(rhf, userAccountViewModel, vehicleViewModel.vehicle)
        }
    }

}
