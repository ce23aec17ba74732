/*
 * Leads the user through the onboarding permission steps after sign-in, one step at a time:
 * contacts, calendar, location and notifications are asked of Android, the Maps and analytics
 * consents are the app's own screens. A step is skipped when it was answered before; analytics
 * is asked again after an app update. When no step is left, the flow is complete: the
 * onboarding is recorded as finished and whoever awaits signalEmitter goes on.
 */
package uk.co.obtenix.mybentley.onboarding.permissions.ui.viewmodel

import android.Manifest
import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.common.signal.SignalEmitter
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.gem.VersionInformation

class PermissionsViewModel(vararg permissions: Permission) : AndroidViewModel() {
    enum class Permission(val androidPermission: String) {
        CONTACTS(Manifest.permission.READ_CONTACTS),
        CALENDAR(Manifest.permission.READ_CALENDAR),
        LOCATION(Manifest.permission.ACCESS_FINE_LOCATION),
        NOTIFICATION(Manifest.permission.POST_NOTIFICATIONS),
        MAPS_CONSENT(""),
        // No Android permission: PermissionManager counts its key granted while the consent is accepted.
        ANALYTICS(Preferences.analyticsEnabled.key),
        ;

        val permissionKey: String
            get() = androidPermission
    }

    private val appVersion = VersionInformation.getAppVersion()

    private val iterator = PermissionIterator(arrayOf(*permissions), appVersion)

    private val current = MutableStateFlow(iterator.next())

    val signalEmitter = SignalEmitter()

    val isComplete: Boolean
        get() = current.value == null

    fun currentPermission(): StateFlow<Permission?> = current

    fun createPermissionModel(permission: Permission, onCompleted: () -> Unit) =
        PermissionViewModel(permission, onCompleted)

    /**
     * The current step is answered; the next open step, or none, follows.
     */
    fun onFlowCompleted() {
        current.value = iterator.next()
    }

    fun updateAnalyticsConsent(context: Context) {
        Preferences.wasAnalyticsPermissionRequestedForCurrentVersion.store(true)
        Preferences.lastRequestedAppVersion.value = appVersion
        onFlowCompleted()
    }

    fun updateMapsConsent(context: Context) {
        onFlowCompleted()
    }

    fun onAllPermissionsHandled() {
        Preferences.hasUserFinishedOnboarding.store(true)
        signalEmitter.propagate()
    }
}
