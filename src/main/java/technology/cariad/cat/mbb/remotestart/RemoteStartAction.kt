/*
 * A remote engine start or stop sent to the vehicle, followed as a pending action: the request id,
 * whether it starts or stops, the state the backend reports and the error code of a failure.
 */
package technology.cariad.cat.mbb.remotestart

import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.mbb.pendingaction.PendingAction
import technology.cariad.cat.mbb.pendingaction.PendingStatus
import technology.cariad.cat.utility.extensions.findEnumByStringValue
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.StringEnum

/**
 * Tracks a remote engine start or stop as a pending action. fromJson reads the backend object, and
 * serialize writes the same keys back, so a saved action can be restored. pendingStatus folds the
 * four backend states into the three states of the pending action.
 */
data class RemoteStartAction(
    override val id: String,
    val type: Type,
    val state: State,
    val errorCode: RemoteStartActionError? = null
) : PendingAction<RemoteStartAction.Type, RemoteStartActionError> {

    /**
     * QUEUED and IN_PROGRESS both count as still running. The when covers all four states, so
     * adding a State forces a choice here.
     */
    override val pendingStatus: PendingStatus
        get() = when (state) {
            State.QUEUED, State.IN_PROGRESS -> PendingStatus.IN_PROGRESS
            State.SUCCESSFUL -> PendingStatus.FINISHED
            State.FAILED -> PendingStatus.FAILED
        }

    /**
     * Stores state under "status", the key fromJson reads. putOpt leaves errorCode out when it is
     * null.
     */
    override fun serialize(): JSONObject = JSONObject()
        .put("id", id)
        .put("type", type.value)
        .put("status", state.value)
        .putOpt("errorCode", errorCode?.rawValue)

    enum class Type(override val value: String) : StringEnum {
        START("start"),
        STOP("stop")
    }

    enum class State(override val value: String) : StringEnum {
        QUEUED("queued"),
        IN_PROGRESS("in_progress"),
        SUCCESSFUL("successful"),
        FAILED("failed")
    }

    companion object : JSONInstantiator<RemoteStartAction> {
        /**
         * An unknown type or status throws JSONException, and a missing or empty errorCode yields
         * null.
         */
        override fun fromJson(jsonObject: JSONObject): RemoteStartAction = RemoteStartAction(
            id = jsonObject.getString("id"),
            type = Type::class.findEnumByStringValue(jsonObject.getString("type"))
                ?: throw JSONException("Invalid type"),
            state = State::class.findEnumByStringValue(jsonObject.getString("status"))
                ?: throw JSONException("Invalid status"),
            errorCode = jsonObject.optString("errorCode").takeIf { it.isNotEmpty() }?.remoteStartError()
        )
    }
}
