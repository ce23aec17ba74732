/*
 * Holds the vehicle tracking status and converts it to and from JSON. There are two readers: the
 * Deserializer, which restores a saved report, accepts systemState either as a string or as a
 * nested object, while the JSONObject constructor, used on server responses, decodes it only as a
 * string enum. serialize writes systemState through putSerializable and leaves numberOfDriverCards
 * out when it is null.
 */
package technology.cariad.cat.mbb.vehicletracking

import technology.cariad.cat.utility.json.decodeStringEnum

import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.utility.extensions.decodeStringEnum
import technology.cariad.cat.utility.extensions.findEnumByStringValue
import technology.cariad.cat.utility.extensions.optIntOrNull
import technology.cariad.cat.utility.extensions.putIntOmitNull
import technology.cariad.cat.utility.extensions.putSerializable
import technology.cariad.cat.utility.extensions.requireInstance
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

/**
 * Data class which stores the current VTS status of a vehicle.
 * @param numberOfDriverCards the number of driver cards, if known
 * @param systemState the current system state
 *
 */
data class VehicleTrackingStatus(val numberOfDriverCards: Int?, val systemState: SystemState) :
    JSONSerializable {
    companion object Deserializer : JSONInstantiator<VehicleTrackingStatus> {
        override fun fromJson(jsonObject: JSONObject): VehicleTrackingStatus {
            return VehicleTrackingStatus(
                numberOfDriverCards = jsonObject.optIntOrNull("numberOfDriverCards"),
                systemState = jsonObject.requireInstance("systemState") {
                    when {
                        it is String -> SystemState::class.findEnumByStringValue(it)
                            ?: throw JSONException("systemState invalid")

                        it is JSONObject -> (decodeStringEnum(SystemState::class, it) as SystemState)
                        else -> throw JSONException("systemState invalid")
                    }
                },
            )
        }
    }

    constructor(jsonObject: JSONObject) : this(
        jsonObject.optIntOrNull("numberOfDriverCards"),
        jsonObject.decodeStringEnum<SystemState>("systemState"),
    )

    override fun serialize(): JSONObject =
        JSONObject()
            .putSerializable(systemState, "systemState")
            .putIntOmitNull(numberOfDriverCards, "numberOfDriverCards")
}
