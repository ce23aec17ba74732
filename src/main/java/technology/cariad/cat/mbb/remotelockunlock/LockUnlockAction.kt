/*
 * A lock or unlock command sent to the vehicle, followed as a pending action: the request id the
 * backend answers with, the command type, the state the status request reports, the error code of
 * a failed command and the security token of the push that finished it.
 */
package technology.cariad.cat.mbb.remotelockunlock

import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.mbb.pendingaction.PendingAction
import technology.cariad.cat.mbb.pendingaction.PendingStatus
import technology.cariad.cat.utility.extensions.findEnumByStringValue
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.StringEnum

data class LockUnlockAction(
    override val id: String,
    val type: Type,
    val state: State,
    val error: LockUnlockActionError? = null,
    val securityToken: String? = null
) : PendingAction<LockUnlockAction.Type, LockUnlockActionError> {

    /**
     * Reads the answer to the lock or unlock request, whose "rluActionResponse" carries the
     * request id; the command is in progress until its status says otherwise.
     */
    constructor(type: Type, jsonObject: JSONObject) : this(
        id = jsonObject.getJSONObject("rluActionResponse").getString("requestId"),
        type = type,
        state = State.IN_PROGRESS
    )

    override val pendingStatus: PendingStatus?
        get() = state.toPendingStatus()

    override fun serialize(): JSONObject = JSONObject()
        .put("id", id)
        .put("type", type.value)
        .put("state", state.value)
        .putOpt("error", error?.value)
        .putOpt("securityToken", securityToken)

    enum class Type(override val value: String) : StringEnum {
        LOCK("lock"),
        UNLOCK("unlock")
    }

    enum class State(override val value: String) : StringEnum {
        IN_PROGRESS("request_in_progress"),
        SUCCESSFUL("request_successful"),
        FAIL("request_fail"),
        NOT_FOUND("request_not_found")
    }

    companion object : JSONInstantiator<LockUnlockAction> {
        override fun fromJson(jsonObject: JSONObject): LockUnlockAction = LockUnlockAction(
            id = jsonObject.getString("id"),
            type = Type::class.findEnumByStringValue(jsonObject.getString("type")) ?: throw JSONException("Invalid type"),
            state = State::class.findEnumByStringValue(jsonObject.getString("state")) ?: throw JSONException("Invalid state"),
            error = if (jsonObject.has("error")) LockUnlockActionError(jsonObject.getInt("error")) else null,
            securityToken = jsonObject.optString("securityToken").ifEmpty { null }
        )
    }
}
