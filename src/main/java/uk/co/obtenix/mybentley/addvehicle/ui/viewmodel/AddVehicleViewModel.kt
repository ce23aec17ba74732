/*
 * Holds the add-vehicle screen state: the typed VIN, the chosen dealer and the camera permission
 * status. Each value has derived flags or string resources that update from it. Once input is
 * complete, it builds a dealer picker that shares the selectedDealer holder, and a web form view
 * model seeded with the current VIN and dealer. After that form closes, it refreshes the account
 * data in a fixed order.
 */
package uk.co.obtenix.mybentley.addvehicle.ui.viewmodel

import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.mutableBindableOf
import de.ixmevex.bindables.computedBindable
import uk.co.obtenix.mybentley.BentleyApplication
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.addvehicle.dealer.ui.viewmodel.DealerPickerViewModel
import uk.co.obtenix.mybentley.addvehicle.dealer.ui.viewmodel.DealerViewModel
import uk.co.obtenix.mybentley.addvehicle.ui.VehicleFragmentDelegate
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.login.useraccount.UserAccount
import uk.co.obtenix.mybentley.util.permissions.PermissionManager

/** View model for adding a vehicle to the account. */
class AddVehicleViewModel(val userAccount: UserAccount) : AndroidViewModel() {
    var fragmentDelegate: VehicleFragmentDelegate? = null

    /**
     * Both patterns describe 17 characters. The strict pattern allows only a SCB or SJA prefix
     * followed by 14 letters or digits. The lenient pattern also accepts B followed by 16
     * characters.
     */
    val vinRegex = if (BentleyApplication.isStrictVinFormat()) "(SCB|SJA)[A-Z0-9]{14}" else "(SCB|SJA)[A-Z0-9]{14}|(B)[A-Z0-9]{16}"
    val vinLength = 17

    val vinText: MutableBindable<String> = mutableBindableOf("")
    val vinNotEmpty: ValueBindable<Boolean> = computedBindable(vinText) { vinText.value.isNotEmpty() }
    /**
     * Recomputed whenever vinText changes. Lowercase input never matches, because the pattern
     * allows only A-Z and 0-9.
     */
    val vinValid: ValueBindable<Boolean> = computedBindable(vinText) { Regex("^$vinRegex\\z").matches(vinText.value) }
    val selectedDealer: MutableBindable<DealerViewModel?> = mutableBindableOf(null)
    val dealerSelected: ValueBindable<Boolean> = computedBindable(selectedDealer) { selectedDealer.value != null }

    /**
     * Starts as BLOCKED, so the title and action show the blocked strings until another status is
     * set.
     */
    val permissionStatus: MutableBindable<PermissionManager.PermissionStatus> =
        mutableBindableOf(PermissionManager.PermissionStatus.BLOCKED)
    val permissionTitle: ValueBindable<Int> = computedBindable(permissionStatus) {
        if (permissionStatus.value == PermissionManager.PermissionStatus.BLOCKED) {
            R.string.add_vehicle_permission_blocked_title
        } else {
            R.string.add_vehicle_permission_title
        }
    }
    val permissionActionText: ValueBindable<Int> = computedBindable(permissionStatus) {
        if (permissionStatus.value == PermissionManager.PermissionStatus.BLOCKED) {
            R.string.add_vehicle_permission_blocked_action
        } else {
            R.string.add_vehicle_permission_action
        }
    }

    fun createDealerPickerViewModel(): DealerPickerViewModel =
        DealerPickerViewModel(selectedDealer, userAccount.dealerService)

    fun createWebFormViewModel(accessToken: String, onWebViewClosed: () -> Unit) =
        AddVehicleWebFormViewModel(accessToken, vinText.value, selectedDealer.value?.title?.value, onWebViewClosed)

    suspend fun onWebViewClosed() {
        userAccount.vehicleManager.onVehicleAdded()
        userAccount.forceRefresh()
        userAccount.spinService.refresh()
    }
}
