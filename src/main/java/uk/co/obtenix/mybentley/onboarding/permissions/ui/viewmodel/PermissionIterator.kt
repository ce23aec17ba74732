/*
 * Hands out onboarding permissions one at a time, in array order, skipping any this iterator has
 * already returned. Each next() call rescans the whole array and checks PermissionManager for
 * requested and granted state. Analytics is offered while not granted, or when the app version
 * differs from the last one stored as requested. Every other permission is offered only if it was
 * never requested and is not granted.
 */
package uk.co.obtenix.mybentley.onboarding.permissions.ui.viewmodel

import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.util.permissions.PermissionManager

internal class PermissionIterator(
    private val permissions: Array<PermissionsViewModel.Permission>,
    currentAppVersion: String?
) {

    private val returned: MutableList<PermissionsViewModel.Permission> = ArrayList()

    /**
     * Computed once at construction and never reassigned here, so a version saved to Preferences
     * later does not change this iterator's result.
     */
    private var versionChanged = Preferences.lastRequestedAppVersion.value != currentAppVersion

    /**
     * Records each hit so the next call moves past it, which keeps any permission from being
     * returned twice; returns null once nothing qualifies.
     */
    fun next(): PermissionsViewModel.Permission? {
        val permission = findNext()
        if (permission != null) {
            returned.add(permission)
        }
        return permission
    }

    private fun findNext(): PermissionsViewModel.Permission? {
        for (permission in permissions) {
            // An empty androidPermission counts as never requested and skips the PermissionManager
            // lookup.
            val hasBeenRequested =
                permission.androidPermission.isNotEmpty() && PermissionManager.isPermissionRequested(permission.androidPermission)
            val isAlreadyReturned = returned.contains(permission)
            val isGranted =
                PermissionManager.isPermissionGranted(permission.androidPermission)

            when (permission) {
                PermissionsViewModel.Permission.ANALYTICS -> {
                    // Return this permission once if it is not granted yet, or if the app version changed since
                    // it was last requested
                    if (!isAlreadyReturned && (!isGranted || versionChanged)) {
                        return permission

                    }
                }
                else -> {
                    // Return this permission only when it has not been requested before and is not granted already.
                    if (!hasBeenRequested && !isAlreadyReturned && !isGranted) {
                        return permission
                    }
                }
            }
        }

        return null
    }
}
