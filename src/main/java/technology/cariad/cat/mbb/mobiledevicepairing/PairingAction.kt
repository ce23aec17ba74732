/*
 * A pairing of a mobile device with the vehicle, followed as a pending action: the request id, the
 * kind of pairing request, the state the backend reports and the error code of a failure.
 */
package technology.cariad.cat.mbb.mobiledevicepairing

import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.mbb.pendingaction.PendingAction
import technology.cariad.cat.mbb.pendingaction.PendingStatus
import technology.cariad.cat.mbb.remotestart.RemoteStartActionError
import technology.cariad.cat.mbb.remotestart.remoteStartError
import technology.cariad.cat.utility.extensions.findEnumByStringValue
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.StringEnum

/**
 * Equality, hashing and copy cover all four fields. The error is only set when fromJson finds a
 * non-empty "errorCode"; otherwise it stays null.
 */
data class PairingAction(
    override val id: String,
    val type: Type,
    val state: State,
    val error: RemoteStartActionError? = null
) : PendingAction<PairingAction.Type, RemoteStartActionError> {

    /**
     * Four backend states map onto three statuses. QUEUED and IN_PROGRESS both give IN_PROGRESS,
     * so a queued pairing looks the same as a running one, and SUSPENDED never comes from here.
     */
    override val pendingStatus: PendingStatus
        get() = when (state) {
            State.QUEUED, State.IN_PROGRESS -> PendingStatus.IN_PROGRESS
            State.SUCCESSFUL -> PendingStatus.FINISHED
            State.FAILED -> PendingStatus.FAILED
        }

    /**
     * The state is written under "status", the same key fromJson reads, so a serialized action
     * reads back with the same id, type and state. putOpt leaves "errorCode" out when error is
     * null.
     */
    override fun serialize(): JSONObject = JSONObject()
        .put("id", id)
        .put("type", type.value)
        .put("status", state.value)
        .putOpt("errorCode", error?.rawValue)

    enum class Type(override val value: String) : StringEnum {
        PAIR("pair"),
        UNPAIR("unpair")
    }

    enum class State(override val value: String) : StringEnum {
        QUEUED("queued"),
        IN_PROGRESS("in_progress"),
        SUCCESSFUL("successful"),
        FAILED("failed")
    }

    companion object : JSONInstantiator<PairingAction> {
        /**
         * A missing id, type or status makes getString throw, and an unknown type or status string
         * throws too. A missing or empty "errorCode" gives a null error. For example,
         * {"id":"a","type":"pair","status":"queued"} gives PAIR, QUEUED and no error.
         */
        override fun fromJson(jsonObject: JSONObject): PairingAction = PairingAction(
            id = jsonObject.getString("id"),
            type = Type::class.findEnumByStringValue(jsonObject.getString("type"))
                ?: throw JSONException("Invalid type"),
            state = State::class.findEnumByStringValue(jsonObject.getString("status"))
                ?: throw JSONException("Invalid status"),
            error = jsonObject.optString("errorCode").takeIf { it.isNotEmpty() }?.remoteStartError()
        )
    }
}
