/*
 * A request for a fresh status report from the vehicle, followed as a pending action: the request
 * id, the state the status request or push last reported, whether a push finished it (it is then
 * expected when the request asked for the push token), and the error of a failed request. Also
 * maps a status report action's state to the generic pending-action status. NOT_FOUND has no
 * counterpart, so it yields null, which callers must handle.
 */
package technology.cariad.cat.mbb.status

import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.mbb.pendingaction.PendingAction
import technology.cariad.cat.utility.extensions.findEnumByStringValue
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.StringEnum
import technology.cariad.cat.mbb.pendingaction.PendingStatus


data class VehicleStatusReportAction(
    override val id: String,
    val type: Type,
    val response: State,
    val isFinishedByPushNotification: Boolean,
    val error: VehicleStatusReportActionError?,
    val includePushToken: Boolean
) : PendingAction<VehicleStatusReportAction.Type, VehicleStatusReportActionError> {

    /**
     * Reads the answer to the report request, whose "currentVehicleDataResponse" carries the
     * request id; the request is in progress until its status says otherwise.
     */
    constructor(jsonObject: JSONObject, includePushToken: Boolean) : this(
        id = jsonObject.getJSONObject("currentVehicleDataResponse").getString("requestId"),
        type = Type.CURRENT_REPORT,
        response = State.IN_PROGRESS,
        isFinishedByPushNotification = false,
        error = null,
        includePushToken = includePushToken
    )

    override val pendingStatus: PendingStatus?
        get() = response.toPendingStatus()

    override fun serialize(): JSONObject = JSONObject()
        .put("id", id)
        .put("type", type.value)
        .put("response", response.value)
        .put("isFinishedByPushNotification", isFinishedByPushNotification)
        .putOpt("error", error?.value)
        .put("includePushToken", includePushToken)

    enum class Type(override val value: String) : StringEnum {
        CURRENT_REPORT("currentReport")
    }

    enum class State(override val value: String) : StringEnum {
        IN_PROGRESS("request_in_progress"),
        SUCCESSFUL("request_successful"),
        FAIL("request_fail"),
        NOT_FOUND("request_not_found")
    }

    companion object : JSONInstantiator<VehicleStatusReportAction> {
        override fun fromJson(jsonObject: JSONObject): VehicleStatusReportAction = VehicleStatusReportAction(
            id = jsonObject.getString("id"),
            type = Type::class.findEnumByStringValue(jsonObject.getString("type"))
                ?: throw JSONException("Invalid type"),
            response = State::class.findEnumByStringValue(jsonObject.getString("response"))
                ?: throw JSONException("Invalid response"),
            isFinishedByPushNotification = jsonObject.optBoolean("isFinishedByPushNotification"),
            error = jsonObject.optString("error").takeIf { it.isNotEmpty() }
                ?.let { VehicleStatusReportActionError::class.findEnumByStringValue(it) },
            includePushToken = jsonObject.optBoolean("includePushToken")
        )
    }
}

/**
 * Converts State into PendingStatus.
 *
 * @return The corresponding PendingStatus.
 */
internal fun VehicleStatusReportAction.State.toPendingStatus(): PendingStatus? = when (this) {
    VehicleStatusReportAction.State.SUCCESSFUL -> PendingStatus.FINISHED
    VehicleStatusReportAction.State.FAIL -> PendingStatus.FAILED
    VehicleStatusReportAction.State.IN_PROGRESS -> PendingStatus.IN_PROGRESS
    VehicleStatusReportAction.State.NOT_FOUND -> null
}
