/*
 * Describes one remote profile-and-timer action and builds it from JSON. An action has an id, the
 * request it sends to the vehicle, its progress state and an optional failure reason. The
 * companion's deserialize reads each field in turn and hands the nested objects to the small parse
 * helpers below.
 */
package technology.cariad.cat.mbb.remoteprofiletimer

import org.json.JSONObject
import technology.cariad.cat.mbb.common.RemoteAction
import technology.cariad.cat.utility.extensions.decodeIntEnumOrNull
import technology.cariad.cat.utility.extensions.getObjectInstance
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.extensions.getObjectInstantiated
import technology.cariad.cat.utility.extensions.optObjectInstance
import technology.cariad.cat.utility.json.decodeIntEnum
import technology.cariad.cat.utility.json.decodeStringEnum
import technology.cariad.cat.utility.json.JSONInstantiator

data class RemoteProfileTimerAction(
    override val id: String,
    override val type: RemoteProfileTimerActionType,
    override val state: RemoteAction.State,
    override val failureReason: RemoteProfileTimerActionError?
) : RemoteAction<RemoteProfileTimerActionType, RemoteProfileTimerActionError>(
    id,
    type,
    state,
    failureReason
) {
    companion object : JSONInstantiator<RemoteProfileTimerAction> {
        override fun fromJson(jsonObject: JSONObject): RemoteProfileTimerAction {
            return RemoteProfileTimerAction(
                id = jsonObject.getStringPath("id"),
                type = jsonObject.getObjectInstantiated(
                    RemoteProfileTimerActionType.Deserializer,
                    "type"
                ),
                state = jsonObject.getObjectInstance("state") { parseState(it) },
                failureReason = jsonObject.optObjectInstance("failureReason") { parseFailureReason(it) }
                    ?: jsonObject.optObjectInstance("error") { parseError(it) }
            )
        }

        private fun parseState(jsonObject: JSONObject): RemoteAction.State {
            return jsonObject.decodeStringEnum()
        }

        fun parseFailureReason(jsonObject: JSONObject): RemoteProfileTimerActionError {
            return jsonObject.decodeIntEnum()
        }

        /**
         * Prefers an integer errorCode property inside the error object and falls back to the
         * object's default integer decoding when that lookup yields null.
         */
        fun parseError(jsonObject: JSONObject): RemoteProfileTimerActionError {
            return jsonObject.decodeIntEnumOrNull<RemoteProfileTimerActionError>(propertyName = "errorCode")
                ?: jsonObject.decodeIntEnum()
        }
    }
}
