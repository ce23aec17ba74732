/*
 * Event carrying one request's permissions and their grant results, in parallel order.
 */
package uk.co.obtenix.mybentley.util.permissions

class OnPermissionRequestResult(
    val permissions: List<String>,
    val grantResults: IntArray
) : PermissionManager.PermissionUpdateState()
