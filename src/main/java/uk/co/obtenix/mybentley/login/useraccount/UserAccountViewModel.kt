/*
 * Wraps a signed-in UserAccount for the UI. It exposes the user's id, names and login state, and
 * builds one view model per vehicle from the account's vehicle manager. It also passes itself to
 * feature view models, which are built on demand. The vehicle wrappers are rebuilt from the
 * manager's vehicle list, and the selected one is found in that list by VIN, so both follow the
 * manager's bindables. The permissions the permissions flow asks for are fixed once, at
 * construction, from the build type, OS version, mock mode and stored consent.
 */
package uk.co.obtenix.mybentley.login.useraccount

import technology.cariad.cat.idk.userinfo.UserInfo
import android.os.Build
import de.ixmevex.bindables.asBindable
import de.ixmevex.bindables.computedBindable
import uk.co.obtenix.mybentley.BentleyApplication
import uk.co.obtenix.mybentley.carremote.ui.viewmodel.CarRemoteViewModel
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.messages.ui.viewmodel.MessagesViewModel
import uk.co.obtenix.mybentley.navigation.ui.viewmodel.NavCompanionViewModel
import uk.co.obtenix.mybentley.onboarding.permissions.ui.viewmodel.PermissionsViewModel
import uk.co.obtenix.mybentley.profile.ui.viewmodel.ProfileViewModel
import uk.co.obtenix.mybentley.vehicle.VehicleViewModel
import uk.co.obtenix.mybentley.vehicle.isAnyVehicleFlagged
import uk.co.obtenix.mybentley.vehicle.dashboard.ui.viewmodel.VehicleDashboardViewModel
import uk.co.obtenix.mybentley.whatsnew.ui.viewmodel.WhatsNewViewModel

class UserAccountViewModel internal constructor(
    val account: UserAccount
) : AndroidViewModel() {

    // MARK: User Info

    val userIdBindable = computedBindable(account.userInfoLoadable) { (account.userInfoLoadable.value as UserInfo?)?.sub }
    /**
     * The last and first names fall back to an empty string while the user info loadable holds no
     * value, so views never receive null.
     */
    val lastNameBindable = computedBindable(account.userInfoLoadable) { (account.userInfoLoadable.value as UserInfo?)?.familyName ?: "" }
    val firstNameBindable = computedBindable(account.userInfoLoadable) { (account.userInfoLoadable.value as UserInfo?)?.givenName ?: "" }
    val loginState = account.spinService.spinVersionReadOnly.asBindable()

    val vehicleManager
        get() = account.vehicleManager

    /**
     * Each vehicle is wrapped with the shared manager and the account's navigation context. A null
     * vehicle list gives an empty list rather than null.
     */
    val vehicleViewModels = computedBindable(vehicleManager.vehicleList) {
        vehicleManager.vehicles
            ?.map { vehicle -> VehicleViewModel(vehicle, vehicleManager, account.navigationContext) }
            ?: listOf()
    }

    /**
     * This depends on both the selection and the wrapped list. It yields null when nothing is
     * selected or when no wrapper has the selected VIN.
     */
    val selectedVehicleViewModel = computedBindable(vehicleManager.selectedVehicle, vehicleViewModels) {
        vehicleViewModels.value.find { viewModel -> viewModel.vin == vehicleManager.selectedVehicle.value?.vin }
    }

    /**
     * These are lazy, so the feature view models that receive this instance are created on first
     * access, after construction has finished.
     */
    val profileViewModel by lazy {
        ProfileViewModel(this)
    }

    val vehicleDashboardViewModel by lazy {
        VehicleDashboardViewModel(this)
    }

    val carRemoteViewModel by lazy {
        CarRemoteViewModel(this)
    }

    val navCompanionViewModel: NavCompanionViewModel by lazy {
        NavCompanionViewModel(account.navigationContext, vehicleViewModels)
    }

    val messagesViewModel: MessagesViewModel by lazy {
        MessagesViewModel(this)
    }

    val whatsNewViewModel = WhatsNewViewModel()

    val permissionsViewModel: PermissionsViewModel

    fun hasVehicles(): Boolean {
        // Returns false while the manager has no vehicle list.
        return vehicleManager.vehicles?.isAnyVehicleFlagged() ?: false
    }

    fun shutdown() {
        account.navigationContext.shutdown()
    }

    init {
        // listOfNotNull drops every null entry, so the spread passes only the permissions that
        // apply, in the order written. In a debug build only NOTIFICATION can remain, and only on
        // Android 13 (TIRAMISU) or later outside mock mode.
        permissionsViewModel = PermissionsViewModel(
            *listOfNotNull(
                (
                    when (BentleyApplication.isDebugBuild()) {
                        true -> null
                        else -> PermissionsViewModel.Permission.CONTACTS
                    }
                    ),
                (
                    when (BentleyApplication.isDebugBuild()) {
                        true -> null
                        else -> PermissionsViewModel.Permission.CALENDAR
                    }
                    ),
                (
                    when (BentleyApplication.isDebugBuild()) {
                        true -> null
                        else -> PermissionsViewModel.Permission.LOCATION
                    }
                    ),
                (
                    when {
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                            !LoginManager.isMockModeActive() -> PermissionsViewModel.Permission.NOTIFICATION

                        else -> null
                    }
                    ),
                (
                    when {
                        // Maps consent is requested only if the stored consent preference was not
                        // yet accepted. The preference is read once, here.
                        !BentleyApplication.isDebugBuild() &&
                            !Preferences.isGoogleMapsConsentAccepted.value -> PermissionsViewModel.Permission.MAPS_CONSENT

                        else -> null
                    }
                    ),
                (
                    when (BentleyApplication.isDebugBuild()) {
                        true -> null
                        else -> PermissionsViewModel.Permission.ANALYTICS
                    }
                    )
            ).toTypedArray()
        )
    }
}
