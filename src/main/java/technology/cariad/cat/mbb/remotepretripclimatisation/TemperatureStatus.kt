/*
 * Wraps the vehicle's outdoor temperature as a JSON-serializable status with value equality. It
 * has two readers. fromJson rebuilds an instance from the "outdoorTemperature" object written by
 * serialize, using the TemperatureMeasurement instantiator. decodeOutdoorTemperature reads the
 * content field of an "outdoorTemperature" entry, where a number is taken as deci-Kelvin and the
 * markers "invalid" or "unsupported" yield no status.
 */
package technology.cariad.cat.mbb.remotepretripclimatisation

import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.utility.extensions.getObjectInstantiated
import technology.cariad.cat.utility.extensions.optInstance
import technology.cariad.cat.utility.extensions.putSerializable
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.measurement.TemperatureMeasurement
import technology.cariad.cat.utility.measurement.TemperatureUnit

class TemperatureStatus(
    val outdoorTemperature: TemperatureMeasurement
) : JSONSerializable {

    override fun serialize() = JSONObject()
        .putSerializable(outdoorTemperature, "outdoorTemperature")

    override fun toString() = "TemperatureStatus(outdoorTemperature=$outdoorTemperature)"

    /**
     * Equality and hashCode both rest only on outdoorTemperature, so two statuses with equal
     * measurements behave as the same map key.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TemperatureStatus) return false

        if (outdoorTemperature != other.outdoorTemperature) return false

        return true
    }

    override fun hashCode() = outdoorTemperature.hashCode()

    companion object : JSONInstantiator<TemperatureStatus> {

        // A numeric content such as 2940 becomes a status of 2940 deci-Kelvin, the two text
        // markers give null, and any other value throws JSONException.
        private fun parseOutdoorTemperature(value: Any) = when (value) {

            is Number -> TemperatureStatus(
                TemperatureMeasurement(
                    value.toDouble(),
                    TemperatureUnit.DECI_KELVIN
                )
            )

            "invalid", "unsupported" -> null

            else -> throw JSONException("outdoorTemperature,content invalid")
        }

        // Reads the content path beneath outdoorTemperature through optInstance and passes what it
        // finds to parseOutdoorTemperature.
        fun decodeOutdoorTemperature(jsonObject: JSONObject): TemperatureStatus? =
            jsonObject.optJSONObject("outdoorTemperature")?.opt("content")?.let(::parseOutdoorTemperature)

        override fun fromJson(jsonObject: JSONObject) = TemperatureStatus(
            jsonObject.getObjectInstantiated(TemperatureMeasurement, "outdoorTemperature")
        )
    }
}
