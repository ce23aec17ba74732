/*
 * Asks Android for runtime permissions and tells the app what came of it. Requests go out with
 * request code 1, which MainActivity hands back through onRequestPermissionsResult; each result is
 * published on requestResults, and every resume publishes PermissionsMayHaveChanged on
 * permissionUpdates, since the user may have changed a permission in the system settings meanwhile.
 * Which permissions were ever requested is kept in the app's shared preferences, so that a denied
 * permission whose rationale the system no longer shows counts as blocked.
 */
package uk.co.obtenix.mybentley.util.permissions

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.common.preferences.Preferences

object PermissionManager {
    enum class PermissionStatus { GRANTED, DENIED, BLOCKED }

    sealed class PermissionUpdateState {
        data object PermissionsMayHaveChanged : PermissionUpdateState()
    }

    private const val REQUEST_CODE = 1
    private const val REQUESTED_PERMISSIONS = "requested_permissions"

    private val requestResultFlow = MutableSharedFlow<OnPermissionRequestResult>(extraBufferCapacity = 16)
    private val updateFlow = MutableSharedFlow<PermissionUpdateState>(extraBufferCapacity = 16)

    fun mutableRequestResults(): MutableSharedFlow<OnPermissionRequestResult> = requestResultFlow

    fun mutableUpdates(): MutableSharedFlow<PermissionUpdateState> = updateFlow

    fun requestResults(): SharedFlow<OnPermissionRequestResult> = requestResultFlow

    fun permissionUpdates(): SharedFlow<PermissionUpdateState> = updateFlow

    private val preferences
        get() = ApplicationContextProvider.applicationContext.getSharedPreferences(REQUESTED_PERMISSIONS, Context.MODE_PRIVATE)

    /** The onboarding's analytics consent, keyed by its preference, is granted while accepted. */
    fun isPermissionGranted(permission: String): Boolean =
        if (permission == Preferences.analyticsEnabled.key) Preferences.analyticsEnabled.value
        else ContextCompat.checkSelfPermission(ApplicationContextProvider.applicationContext, permission) ==
            PackageManager.PERMISSION_GRANTED

    fun hasLocationPermission(): Boolean =
        isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION) ||
            isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION)

    fun isPermissionRequested(permission: String): Boolean = preferences.getBoolean(permission, false)

    fun permissionStatus(activity: Activity, permission: String): PermissionStatus = when {
        isPermissionGranted(permission) -> PermissionStatus.GRANTED
        isPermissionRequested(permission) &&
            !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) -> PermissionStatus.BLOCKED
        else -> PermissionStatus.DENIED
    }

    fun requestPermission(activity: Activity, permission: String) = requestPermissions(activity, listOf(permission))

    fun requestPermissions(activity: Activity, permissions: List<String>) {
        val editor = preferences.edit()
        permissions.forEach { editor.putBoolean(it, true) }
        editor.apply()
        ActivityCompat.requestPermissions(activity, permissions.toTypedArray(), REQUEST_CODE)
    }

    /**
     * The grant result of permission in one request's results, or -2 when the request did not
     * ask for it.
     */
    fun resultFor(permission: String, permissions: List<String>, grantResults: IntArray): Int =
        permissions.indexOf(permission).takeIf { it >= 0 && it < grantResults.size }?.let { grantResults[it] } ?: -2

    fun onRequestPermissionsResult(permissions: List<String>, grantResults: IntArray) {
        requestResultFlow.tryEmit(OnPermissionRequestResult(permissions, grantResults))
        updateFlow.tryEmit(PermissionUpdateState.PermissionsMayHaveChanged)
    }

    suspend fun onActivityResumed() {
        permissionsMayHaveChanged()
    }
}
