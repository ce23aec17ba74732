/*
 * A heating command sent to the vehicle (quick start, quick stop or departure timers), followed as
 * a pending action: the request id the backend answers with, the command type, the state the
 * status request or push reports, the error code of a failed command and the time of the push
 * that finished it.
 */
package technology.cariad.cat.mbb.remoteheating

import java.util.Date
import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.mbb.pendingaction.PendingAction
import technology.cariad.cat.mbb.pendingaction.PendingStatus
import technology.cariad.cat.utility.extensions.findEnumByStringValue
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.StringEnum

data class HeatingAction(
    override val id: String,
    val type: Type,
    val state: State,
    val error: HeatingActionError? = null,
    val timestamp: Date? = null
) : PendingAction<HeatingAction.Type, HeatingActionError> {

    /**
     * Reads the answer to a heating command, whose "performActionResponse" carries the request
     * id; the command is in progress until its status says otherwise.
     */
    constructor(type: Type, json: JSONObject) : this(
        id = json.getJSONObject("performActionResponse").getString("requestId"),
        type = type,
        state = State.IN_PROGRESS
    )

    override val pendingStatus: PendingStatus?
        get() = state.toPendingStatus()

    override fun serialize(): JSONObject = JSONObject()
        .put("id", id)
        .put("type", type.value)
        .put("state", state.value)
        .putOpt("error", error?.rawValue)
        .putOpt("timestamp", timestamp?.time)

    enum class Type(override val value: String) : StringEnum {
        QUICK_START("quickStart"),
        QUICK_STOP("quickStop"),
        SET_TIMERS("setTimers")
    }

    enum class State(override val value: String) : StringEnum {
        IN_PROGRESS("request_in_progress"),
        SUCCESSFUL("request_successful"),
        FAILED("request_fail"),
        NOT_FOUND("request_not_found")
    }

    companion object : JSONInstantiator<HeatingAction> {
        override fun fromJson(jsonObject: JSONObject): HeatingAction = HeatingAction(
            id = jsonObject.getString("id"),
            type = Type::class.findEnumByStringValue(jsonObject.getString("type"))
                ?: throw JSONException("Invalid type"),
            state = State::class.findEnumByStringValue(jsonObject.getString("state"))
                ?: throw JSONException("Invalid state"),
            error = if (jsonObject.has("error")) jsonObject.getInt("error").toHeatingActionError() else null,
            timestamp = if (jsonObject.has("timestamp")) Date(jsonObject.getLong("timestamp")) else null
        )
    }
}
