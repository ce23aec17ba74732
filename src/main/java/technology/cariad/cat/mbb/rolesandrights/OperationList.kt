/*
 * Converts JSON text from the operation list response into the license and service status types of
 * OperationList. It throws JSONException for an unrecognised license status and treats any service
 * status other than enabled as disabled.
 */
package technology.cariad.cat.mbb.rolesandrights

import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.utility.extensions.decodeOptionalString
import technology.cariad.cat.utility.extensions.decodeStringEnumList
import technology.cariad.cat.utility.extensions.findEnumByStringValue

/**
 * This extension method help maps between a license status String as returned from the OperationList
 * API and the more technical [OperationList.Service.License.Status] enum.
 */
fun String.licenseStatus() : OperationList.Service.License.Status {
    val status = if (this == "ACTIVE") {
        OperationList.Service.License.Status.ACTIVATED
    } else {
        OperationList.Service.License.Status::class.findEnumByStringValue(this)
            ?: throw JSONException("Invalid value $this for license status")
    }

    return status
}


internal fun JSONObject.serviceStatus(): OperationList.Service.Status {

    // Compares case-insensitively, so Enabled or ENABLED also count; a missing status lands in the
    // Disabled branch with whatever reasons decode, or null.
    val serviceStatus = if ("enabled".equals(this.decodeOptionalString("status"), true)) {
        OperationList.Service.Status.Enabled
    } else {
        val reasons = decodeStringEnumList(OperationList.Service.Status.Disabled.Reason::class, "reason")
        OperationList.Service.Status.Disabled(reasons?.toList())
    }

    return serviceStatus
}
