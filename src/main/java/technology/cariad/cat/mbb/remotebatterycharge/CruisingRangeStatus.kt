/*
 * Holds the cruising range for up to two engines, plus an optional hybrid range, in the same two
 * JSON shapes as the other status types. The constructor reads the raw payload and pairs an
 * engine-type key with a range key for each engine. serialize and fromJson use one key per field
 * instead.
 */
package technology.cariad.cat.mbb.remotebatterycharge

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.optInt
import technology.cariad.cat.utility.extensions.optObjectInstantiated
import technology.cariad.cat.utility.extensions.putSerializable
import technology.cariad.cat.utility.extensions.putSerializableOmitNull
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.measurement.DistanceMeasurement
import technology.cariad.cat.utility.measurement.DistanceUnit

data class CruisingRangeStatus(
    val primaryEngineStatus: EngineStatus?,
    val secondaryEngineStatus: EngineStatus?,
    val hybridRange: DistanceMeasurement?
) : JSONSerializable {

    constructor(jsonObject: JSONObject) : this(
        EngineStatus.Deserializer.parseEngineStatus(
            jsonObject,
            "engineTypeFirstEngine",
            "primaryEngineRange"
        ),
        EngineStatus.Deserializer.parseEngineStatus(
            jsonObject,
            "engineTypeSecondEngine",
            "secondaryEngineRange"
        ),
        jsonObject.optInt("hybridRange", "content")?.let {
            // The hybrid range is read from the content entry under hybridRange and is always
            // taken as kilometers; for example, content 350 becomes DistanceMeasurement(350,
            // KILOMETER).
            DistanceMeasurement(it.toDouble(), DistanceUnit.KILOMETER)
        }
    )

    /**
     * primaryEngineStatus is written with putSerializable, while the other two use the OmitNull
     * variant; here the value comes first and the key second.
     */
    override fun serialize(): JSONObject {
        return JSONObject().putSerializable(
            primaryEngineStatus, "primaryEngineStatus"
        ).putSerializableOmitNull(
            secondaryEngineStatus, "secondaryEngineStatus"
        ).putSerializableOmitNull(
            hybridRange, "hybridRange"
        )
    }

    companion object Deserializer : JSONInstantiator<CruisingRangeStatus> {
        override fun fromJson(jsonObject: JSONObject): CruisingRangeStatus {
            val engineInfoSerializer = EngineStatus.Deserializer
            return CruisingRangeStatus(
                jsonObject.optObjectInstantiated(engineInfoSerializer, "primaryEngineStatus"),
                jsonObject.optObjectInstantiated(engineInfoSerializer, "secondaryEngineStatus"),
                jsonObject.optObjectInstantiated(DistanceMeasurement, "hybridRange")
            )
        }
    }
}
