/*
 * One engine of the vehicle in the cruising range report: its type and the range left on it.
 */
package technology.cariad.cat.mbb.remotebatterycharge

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.findEnumByStringValue
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.json.StringEnum
import technology.cariad.cat.utility.measurement.DistanceMeasurement
import technology.cariad.cat.utility.measurement.DistanceUnit

data class EngineStatus(
    val type: EngineType,
    val range: DistanceMeasurement?
) : JSONSerializable {

    override fun serialize(): JSONObject = JSONObject()
        .put("type", type.value)
        .putOpt("range", range?.serialize())

    enum class EngineType(override val value: String) : StringEnum {
        GASOLINE("gasoline"),
        DIESEL("diesel"),
        CNG("cng"),
        ELECTRIC("electric"),
        UNSUPPORTED("unsupported")
    }

    companion object Deserializer : JSONInstantiator<EngineStatus> {
        override fun fromJson(jsonObject: JSONObject): EngineStatus = EngineStatus(
            type = EngineType::class.findEnumByStringValue(jsonObject.getString("type")) ?: EngineType.UNSUPPORTED,
            range = jsonObject.optJSONObject("range")?.let { DistanceMeasurement.fromJson(it) }
        )

        /**
         * Reads an engine from the backend's cruising range: its type and its range in kilometres,
         * each in a "content" field. Null when the report names no such engine.
         */
        fun parseEngineStatus(jsonObject: JSONObject, typeKey: String, rangeKey: String): EngineStatus? {
            val type = jsonObject.optJSONObject(typeKey)?.optString("content")?.ifEmpty { null } ?: return null
            return EngineStatus(
                type = EngineType::class.findEnumByStringValue(type) ?: EngineType.UNSUPPORTED,
                range = jsonObject.optJSONObject(rangeKey)?.takeIf { it.has("content") }
                    ?.let { DistanceMeasurement(it.getDouble("content"), DistanceUnit.KILOMETER) }
            )
        }
    }
}
