/*
 * Wraps one runtime permission for display and turns its raw permission state into a status that
 * the UI can show. statusBindable is derived from permissionBindable through computeStatus, so the
 * status follows the underlying state.
 */
package uk.co.obtenix.mybentley.settings.access.ui

import android.app.Activity
import androidx.annotation.StringRes
import de.ixmevex.bindables.valueBindable
import uk.co.obtenix.mybentley.util.permissions.PermissionBindable
import uk.co.obtenix.mybentley.util.permissions.PermissionBindable.PermissionState
import uk.co.obtenix.mybentley.util.permissions.PermissionManager

data class PermissionItem(
    val activity: Activity?,
    val manifestPermission: String,
    @param:StringRes val title: Int,
    @param:StringRes val description: Int,
    val permissionBindable: PermissionBindable?
) {
    /**
     * If permissionBindable is null, the status is still built and always maps to DENIED.
     */
    val statusBindable = valueBindable(permissionBindable) { computeStatus(this) }

    private companion object {
        /**
         * Granted maps to GRANTED. NotGranted maps to BLOCKED only when resolveStatus, given the
         * item's activity, returns Blocked. Any other result of resolveStatus, a null bindable or
         * any other state maps to DENIED.
         */
        fun computeStatus(item: PermissionItem): PermissionManager.PermissionStatus {
            return when (item.permissionBindable?.value) {
                PermissionState.Granted -> PermissionManager.PermissionStatus.GRANTED
                is PermissionState.NotGranted -> {
                    // resolveStatus receives the activity, which may be null, because blocked
                    // versus denied depends on it.
                    val status = (item.permissionBindable?.value as? PermissionState.NotGranted)?.resolveStatus(item.activity)
                    if (status == PermissionState.NotGranted.Status.Blocked) {
                        PermissionManager.PermissionStatus.BLOCKED
                    } else {
                        PermissionManager.PermissionStatus.DENIED
                    }
                }
                else -> PermissionManager.PermissionStatus.DENIED
            }
        }
    }
}
