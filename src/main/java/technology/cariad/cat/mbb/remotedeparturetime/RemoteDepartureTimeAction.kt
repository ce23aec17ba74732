/*
 * Models one remote departure timer action: its id, type, state and an optional failure reason.
 * The secondary constructor reads the backend action object (actionId, actionState, errorCode) and
 * takes the type from the caller. The companion fromJson reads a different layout in which type,
 * state and errors are nested objects. toString prints the four fields.
 */
package technology.cariad.cat.mbb.remotedeparturetime

import org.json.JSONObject
import technology.cariad.cat.mbb.common.RemoteAction
import technology.cariad.cat.utility.extensions.decodeIntEnumOrNull
import technology.cariad.cat.utility.extensions.decodeStringEnum
import technology.cariad.cat.utility.extensions.getObjectInstance
import technology.cariad.cat.utility.extensions.getObjectInstantiated
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.extensions.optObjectInstance
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.decodeIntEnum
import technology.cariad.cat.utility.json.decodeStringEnum

data class RemoteDepartureTimeAction(
    override val id: String,
    override val type: RemoteDepartureTimeActionType,
    override val state: RemoteAction.State,
    override val failureReason: RemoteDepartureTimeActionError?
) : RemoteAction<RemoteDepartureTimeActionType, RemoteDepartureTimeActionError>(
    id, type, state, failureReason
) {

    /**
     * The type is not read from JSON here; it is supplied by the request that sent or polled the
     * action.
     */
    constructor(jsonObject: JSONObject, actionType: RemoteDepartureTimeActionType) :
            this(
                id = jsonObject.getStringPath("actionId"),
                type = actionType,
                state = jsonObject.decodeStringEnum("actionState"),
                failureReason = jsonObject.decodeIntEnumOrNull("errorCode")
            )

    companion object : JSONInstantiator<RemoteDepartureTimeAction> {

        // fromJson reads the layout keyed by "id", "type", "state" and "failureReason".
        override fun fromJson(jsonObject: JSONObject): RemoteDepartureTimeAction {
            return RemoteDepartureTimeAction(
                id = jsonObject.getStringPath("id"),
                type = jsonObject.getObjectInstantiated(RemoteDepartureTimeActionType, "type"),
                state = jsonObject.getObjectInstance("state", instantiate = ::parseState),
                failureReason = jsonObject.optObjectInstance(
                    "failureReason",
                    instantiate = ::parseErrorCode
                )
                    ?: jsonObject.optObjectInstance("error", instantiate = ::parseErrorFallback)
            )
        }

        // The state is stored as a serialized string enum object, not as a bare string.
        private fun parseState(jsonObject: JSONObject): RemoteAction.State =
            (decodeStringEnum(RemoteAction.State::class, jsonObject) as RemoteAction.State)

        private fun parseErrorCode(jsonObject: JSONObject): RemoteDepartureTimeActionError =
            (decodeIntEnum(RemoteDepartureTimeActionError::class, jsonObject) as RemoteDepartureTimeActionError)

        // The "error" object may hold the code in an "errorCode" field. Otherwise the object
        // itself is decoded as an int enum.
        private fun parseErrorFallback(jsonObject: JSONObject): RemoteDepartureTimeActionError =
            jsonObject.decodeIntEnumOrNull("errorCode")
                ?: (decodeIntEnum(RemoteDepartureTimeActionError::class, jsonObject) as RemoteDepartureTimeActionError)
    }

    override fun toString(): String {
        var result = "RemoteDepartureTimeAction("
        result += "id=$id, "
        result += "type=$type, "
        result += "state=$state,"
        result += " failureReason=$failureReason"
        result += ")"
        return result
    }
}
