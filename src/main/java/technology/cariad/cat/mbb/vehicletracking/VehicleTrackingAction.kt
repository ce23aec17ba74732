/*
 * A special mode command sent to the vehicle tracking system, followed as a pending action: the
 * command id, the special mode it asks for, the state the tracking backend reports and its error.
 */
package technology.cariad.cat.mbb.vehicletracking

import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.mbb.pendingaction.PendingAction
import technology.cariad.cat.mbb.pendingaction.PendingStatus
import technology.cariad.cat.mbb.pendingaction.PendingActionFinishedStatus
import technology.cariad.cat.utility.extensions.findEnumByStringValue
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.StringEnum

data class VehicleTrackingAction(
    override val id: String,
    val specialMode: SpecialMode,
    val state: State,
    val error: VehicleTrackingActionError? = null
) : PendingAction<VehicleTrackingAction, VehicleTrackingActionError> {

    /**
     * Reads the "vtsCommand" the backend answers with: its "commandId" and "state".
     */
    constructor(json: JSONObject, specialMode: SpecialMode) : this(
        id = json.getString("commandId"),
        specialMode = specialMode,
        state = json.optString("state").takeIf { it.isNotEmpty() }
            ?.let { State::class.findEnumByStringValue(it) ?: throw JSONException("Invalid state $it") }
            ?: State.PENDING
    )

    override val pendingStatus: PendingStatus
        get() = when (state) {
            State.PENDING -> PendingStatus.IN_PROGRESS
            State.EXECUTED -> PendingStatus.FINISHED
            State.DENIED -> PendingStatus.FAILED
        }

    /**
     * The finished status a push notification's state maps to, or null while still pending.
     */
    val pendingActionFinishedStatus: PendingActionFinishedStatus?
        get() = when (state) {
            State.PENDING -> null
            State.EXECUTED -> PendingActionFinishedStatus.FINISHED
            State.DENIED -> PendingActionFinishedStatus.FAILED
        }

    override fun serialize(): JSONObject = JSONObject()
        .put("commandId", id)
        .put("specialMode", specialMode.serialize())
        .put("state", state.value)
        .putOpt("error", error?.value)

    enum class State(override val value: String) : StringEnum {
        PENDING("PENDING"),
        EXECUTED("EXECUTED"),
        DENIED("DENIED")
    }

    companion object : JSONInstantiator<VehicleTrackingAction> {
        override fun fromJson(jsonObject: JSONObject): VehicleTrackingAction = VehicleTrackingAction(
            id = jsonObject.getString("commandId"),
            specialMode = SpecialMode(jsonObject.getJSONObject("specialMode")),
            state = State::class.findEnumByStringValue(jsonObject.getString("state"))
                ?: throw JSONException("Invalid state"),
            error = jsonObject.optString("error").takeIf { it.isNotEmpty() }
                ?.let { VehicleTrackingActionError::class.findEnumByStringValue(it) }
        )
    }
}
