/*
 * Represents one climatisation remote action and builds it from two JSON layouts. The two-argument
 * constructor reads a status reply that has actionId, actionState and errorCode but no type, so
 * the caller supplies the type. The companion's fromJson reads id, type and state as nested
 * objects and takes the failure from failureReason first, falling back to error.
 */
package technology.cariad.cat.mbb.remotepretripclimatisation

import org.json.JSONObject
import technology.cariad.cat.mbb.common.RemoteAction
import technology.cariad.cat.utility.extensions.decodeIntEnumOrNull
import technology.cariad.cat.utility.extensions.getObjectInstance
import technology.cariad.cat.utility.extensions.getStringEnum
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.extensions.optObjectInstance
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.decodeIntEnum
import technology.cariad.cat.utility.json.decodeStringEnum

data class RemotePretripClimatisationAction(
    override val id: String,
    override val type: RemotePretripClimatisationActionType,
    override val state: RemoteAction.State,
    override val failureReason: RemotePretripClimatisationActionError?
) : RemoteAction<RemotePretripClimatisationActionType, RemotePretripClimatisationActionError>(
    id = id,
    type = type,
    state = state,
    failureReason = failureReason
) {

    /**
     * actionType comes from the caller, so a status reply keeps the type of the action that was
     * originally started.
     */
    constructor(jsonObject: JSONObject, actionType: RemotePretripClimatisationActionType) : this(
        id = jsonObject.getStringPath("actionId"),
        type = actionType,
        state = jsonObject.getStringEnum<RemoteAction.State>("actionState"),
        failureReason = jsonObject.decodeIntEnumOrNull<RemotePretripClimatisationActionError>("errorCode")
    )

    companion object : JSONInstantiator<RemotePretripClimatisationAction> {

        private fun typeFromJson(it: JSONObject) =
            it.decodeStringEnum<RemotePretripClimatisationActionType>()

        private fun stateFromJson(it: JSONObject) = it.decodeStringEnum<RemoteAction.State>()

        private fun errorFromIntCode(it: JSONObject) =
            it.decodeIntEnum<RemotePretripClimatisationActionError>()

        // Tries an errorCode field inside the error object first. When that yields null, it
        // decodes the error object as a whole.
        private fun errorFromJson(it: JSONObject) =
            it.decodeIntEnumOrNull<RemotePretripClimatisationActionError>("errorCode")
                ?: it.decodeIntEnum<RemotePretripClimatisationActionError>()

        // id, type and state are required reads. The failure reason is null only when the
        // failureReason lookup and the error lookup both return null.
        override fun fromJson(jsonObject: JSONObject) =
            RemotePretripClimatisationAction(
                id = jsonObject.getStringPath("id"),
                type = jsonObject.getObjectInstance("type", instantiate = this::typeFromJson),
                state = jsonObject.getObjectInstance("state", instantiate = this::stateFromJson),
                failureReason = jsonObject.optObjectInstance("failureReason", instantiate = this::errorFromIntCode)
                    ?: jsonObject.optObjectInstance("error", instantiate = this::errorFromJson)
            )

    }

}
