/*
 * Requests an Android runtime permission through PermissionManager and sends the outcome to
 * callbacks. requestPermission calls back with true at once when the permission is already
 * granted. Otherwise it wraps its Boolean callback into a PermissionObserver whose success and
 * error lambdas pass true and false. requestManagerPermission then starts collecting
 * PermissionManager.requestResults on a background coroutine and issues the request. Each emitted
 * result is matched against the observer's permission before either handler runs.
 */
package uk.co.obtenix.mybentley.util.kotlin

import android.app.Activity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import uk.co.obtenix.mybentley.util.permissions.PermissionManager

/*
* A function used to create a `permissionObserver` of type `PermissionObserver`
*/
fun createPermissionObserver(permission: String, successHandler: () -> Unit, errorHandler: (() -> Unit)?) = PermissionObserver(permission, successHandler, errorHandler)

fun requestManagerPermission(activity: Activity, permissionObserver: PermissionObserver) {
    // The collector runs on Dispatchers.Default, so successHandler and errorHandler are invoked
    // off the main thread; callers touching UI must switch threads themselves.
    CoroutineScope(Dispatchers.Default).launch {
        PermissionManager.requestResults().collect() { requestPermissionResult ->
            val result = PermissionManager.resultFor(permissionObserver.permission, requestPermissionResult.permissions, requestPermissionResult.grantResults)
            // -2 leaves the observer untouched, 0 means the permission was granted
            if (result != -2) {
                if (result == 0) {
                    permissionObserver.successHandler()
                } else {
                    permissionObserver.errorHandler?.invoke()
                }
                cancel()
            }
        }
    }
    // The request is issued after the collector is launched; its outcome reaches the observer only
    // through requestResults, never as a return value.
    PermissionManager.requestPermission(activity, permissionObserver.permission)
}

fun requestPermission(activity: Activity, permission: String, successHandler: (Boolean) -> Unit) {
    if (PermissionManager.isPermissionGranted(permission)) {
        successHandler(true)
    } else {
        // A grant after the request also yields true, so callers cannot tell an immediate grant
        // from a granted request; a denial yields false.
        val permissionObserver = createPermissionObserver(permission, { successHandler(true) }, { successHandler(false) })
        requestManagerPermission(activity, permissionObserver)
    }
}
