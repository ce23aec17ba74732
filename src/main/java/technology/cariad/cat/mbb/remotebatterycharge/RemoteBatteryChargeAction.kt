/*
 * Models one remote charging action with two ways to decode it. The secondary constructor reads
 * the shape found inside a response's "action" object, where the caller supplies the type. The
 * companion fromJson reads an object whose "id", "type" and "state" entries are each nested
 * objects. Both request classes in this package use the constructor path.
 */
package technology.cariad.cat.mbb.remotebatterycharge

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

data class RemoteBatteryChargeAction(
    override val id: String,
    override val type: RemoteBatteryChargeActionType,
    override val state: RemoteAction.State,
    override val failureReason: ChargeErrorCode?
) : RemoteAction<RemoteBatteryChargeActionType, ChargeErrorCode>(id, type, state, failureReason) {
    /**
     * The response carries "actionId" and "actionState" but no type, so the type the caller
     * requested or already knows is passed in. "errorCode" is read with the OrNull decoder, so
     * failureReason can be null.
     */
    constructor(jsonObject: JSONObject, actionType: RemoteBatteryChargeActionType) : this(
        id = jsonObject.getStringPath("actionId"),
        type = actionType,
        state = jsonObject.getStringEnum<RemoteAction.State>("actionState"),
        failureReason = jsonObject.decodeIntEnumOrNull<ChargeErrorCode>("errorCode")
    )

    companion object : JSONInstantiator<RemoteBatteryChargeAction> {
        // Decodes the object-per-field form, where "type" and "state" are objects decoded as
        // string enums and the failure reason may sit under either of two keys.
        override fun fromJson(jsonObject: JSONObject): RemoteBatteryChargeAction {
            return RemoteBatteryChargeAction(
                id = jsonObject.getStringPath("id"),
                type = jsonObject.getObjectInstance("type") { it.decodeStringEnum<RemoteBatteryChargeActionType>() },
                state = jsonObject.getObjectInstance("state") { it.decodeStringEnum<RemoteAction.State>() },
                // Falls back to the "error" object, preferring its nested "errorCode" entry
                failureReason = jsonObject.optObjectInstance("failureReason") { it.decodeIntEnum<ChargeErrorCode>() }
                                ?: jsonObject.optObjectInstance("error") {
                                    // Inside "error", a nested "errorCode" entry wins; only if
                                    // that decodes to null is the "error" object itself decoded as
                                    // the error enum.
                                    it.decodeIntEnumOrNull<ChargeErrorCode>("errorCode")
                                        ?: it.decodeIntEnum<ChargeErrorCode>()
                                }
            )
        }
    }
}
