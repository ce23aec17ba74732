/*
 * Publishes events into PermissionManager's two streams, which PermissionBindable collects; both
 * functions suspend because they emit.
 */
package uk.co.obtenix.mybentley.util.permissions

suspend fun notifyRequestPermissionObservers(
    permissions: List<String>,
    grantResults: IntArray
) {
    PermissionManager.mutableRequestResults().emit(
        OnPermissionRequestResult(
            permissions = permissions,
            grantResults = grantResults
        )
    )
}

suspend fun permissionsMayHaveChanged() {
    PermissionManager.mutableUpdates().emit(PermissionManager.PermissionUpdateState.PermissionsMayHaveChanged)
}
