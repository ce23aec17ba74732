/*
 * A plug and charge job (switching plug and charge on or off), followed as a pending action: the
 * job id, the id of the pending request it belongs to and the status the backend reports. Also
 * maps a plug-and-charge action status to an action error and to the shared pending status.
 */
package technology.cariad.cat.mbb.plugandcharge

import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.mbb.pendingaction.PendingAction
import technology.cariad.cat.utility.extensions.findEnumByStringValue
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.StringEnum
import technology.cariad.cat.mbb.pendingaction.PendingStatus


data class PlugAndChargeAction(
    override val id: String,
    val pendingId: String,
    val status: Status?
) : PendingAction<PlugAndChargeAction, PlugAndChargeAction.Error> {

    /**
     * Reads a job status reply: its "jobId" and "status".
     */
    constructor(jsonObject: JSONObject, pendingId: String) : this(
        id = jsonObject.getString("jobId"),
        pendingId = pendingId,
        status = jsonObject.optString("status").takeIf { it.isNotEmpty() }
            ?.let { Status::class.findEnumByStringValue(it) ?: throw JSONException("Invalid status $it") }
    )

    override val pendingStatus: PendingStatus
        get() = status.toPendingStatus()

    val error: Error?
        get() = status?.toError()

    override fun serialize(): JSONObject = JSONObject()
        .put("jobId", id)
        .put("pendingId", pendingId)
        .putOpt("status", status?.value)

    enum class Status(override val value: String) : StringEnum {
        PENDING("PENDING"),
        SUCCESS("SUCCESS"),
        FAILED("FAILED"),
        UNFETCHED("UNFETCHED")
    }

    enum class Error {
        FAILURE_IN_VEHICLE,
        VEHICLE_UNREACHABLE
    }

    companion object Deserializer : JSONInstantiator<PlugAndChargeAction> {
        override fun fromJson(jsonObject: JSONObject): PlugAndChargeAction =
            PlugAndChargeAction(jsonObject, jsonObject.getString("pendingId"))
    }
}

fun PlugAndChargeAction.Status.toError() = when (this) {
    PlugAndChargeAction.Status.FAILED -> PlugAndChargeAction.Error.FAILURE_IN_VEHICLE
    PlugAndChargeAction.Status.UNFETCHED -> PlugAndChargeAction.Error.VEHICLE_UNREACHABLE
    else -> null
}

/**
 * A missing status counts as still in progress. FAILED and UNFETCHED, the only statuses that get
 * an error from toError, both end as FAILED.
 */
fun PlugAndChargeAction.Status?.toPendingStatus() = when (this) {
    null -> PendingStatus.IN_PROGRESS
    PlugAndChargeAction.Status.FAILED -> PendingStatus.FAILED
    PlugAndChargeAction.Status.UNFETCHED -> PendingStatus.FAILED
    PlugAndChargeAction.Status.SUCCESS -> PendingStatus.FINISHED
    PlugAndChargeAction.Status.PENDING -> PendingStatus.IN_PROGRESS
}
