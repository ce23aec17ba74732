/*
 * Describes a honk-and-flash request: which operation to run, an optional duration, and the user's
 * position stored as whole micro-degrees. The secondary constructor takes degrees and converts
 * them through CoordinateUtil, so both constructors keep the same integer fields. toRequestBody
 * builds the nested JSON body sent to the service. serialize and the Deserializer companion use a
 * separate flat format (latitudeMicroDegrees, longitudeMicroDegrees, operation, duration), so a
 * request can be stored and read back. Equality and hashing use only the four constructor fields.
 */
package technology.cariad.cat.mbb.remotehonkandflash

import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.mbb.util.CoordinateUtil
import technology.cariad.cat.utility.extensions.getIntPath
import technology.cariad.cat.utility.extensions.getObjectInstance
import technology.cariad.cat.utility.extensions.optObjectInstantiated
import technology.cariad.cat.utility.extensions.putInteger
import technology.cariad.cat.utility.extensions.putIntOmitNull
import technology.cariad.cat.utility.extensions.putSerializable
import technology.cariad.cat.utility.extensions.putSerializableOmitNull
import technology.cariad.cat.utility.extensions.putString
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.json.decodeStringEnum
import technology.cariad.cat.utility.measurement.TimeMeasurement
import technology.cariad.cat.utility.measurement.TimeUnit

class ServiceRequest(
    val operation: RemoteHonkAndFlashAction.Type,
    val duration: TimeMeasurement?,
    val latitudeMicroDegrees: Int,
    val longitudeMicroDegrees: Int
) : JSONSerializable {

    constructor(
        operation: RemoteHonkAndFlashAction.Type,
        duration: TimeMeasurement?,
        latitude: Double,
        longitude: Double
    ) : this(
        operation,
        duration,
        CoordinateUtil.degreesToMicroDegrees(latitude),
        CoordinateUtil.degreesToMicroDegrees(longitude),
    )

    /**
     * Derived from the stored micro-degree integer, not from any Double passed to the secondary
     * constructor, so it reflects whatever precision the conversion kept.
     */
    val latitudeDegrees = CoordinateUtil.microDegreesToDegrees(latitudeMicroDegrees)
    val longitudeDegrees = CoordinateUtil.microDegreesToDegrees(longitudeMicroDegrees)

    /**
     * Each put takes a key path, so the latitude ends up at
     * honkAndFlashRequest.userPosition.latitude. The duration is converted to seconds and then to
     * Int. When duration is null, serviceDuration is left out entirely.
     */
    fun toRequestBody() = JSONObject()
        .putInteger(latitudeMicroDegrees, "honkAndFlashRequest", "userPosition", "latitude")
        .putInteger(
            longitudeMicroDegrees,
            "honkAndFlashRequest",
            "userPosition",
            "longitude"
        )
        .putIntOmitNull(
            duration?.convertTo(TimeUnit.SECOND)?.toInt(),
            "honkAndFlashRequest",
            "serviceDuration",
        )
        .putString(operation.value, "honkAndFlashRequest", "serviceOperationCode")

    // region: Object overrides
    override fun equals(other: Any?) = when {
        // The degree fields are not compared because they are computed from the micro-degree
        // fields.
        this === other -> true
        other is ServiceRequest ->
            operation == other.operation &&
                    duration == other.duration &&
                    latitudeMicroDegrees == other.latitudeMicroDegrees &&
                    longitudeMicroDegrees == other.longitudeMicroDegrees

        else -> false
    }

    /**
     * Uses the usual multiply-by-31 scheme over the same four fields as equals, with 0 standing in
     * for a null duration, so equal requests always hash alike.
     */
    override fun hashCode(): Int {
        var result = operation.hashCode()
        result = result * 31 + (duration?.hashCode() ?: 0)
        result = result * 31 + latitudeMicroDegrees.hashCode()
        result = result * 31 + longitudeMicroDegrees.hashCode()
        return result
    }

    override fun toString(): String {
        return "ServiceRequest(operation=${operation}, duration=${duration}, " +
                "latitudeMicroDegrees=${latitudeMicroDegrees}, " +
                "longitudeMicroDegrees=${longitudeMicroDegrees})"
    }
    // endregion

    // region: JSONSerializable
    override fun serialize() = JSONObject()
        .putInteger(latitudeMicroDegrees, "latitudeMicroDegrees")
        .putInteger(longitudeMicroDegrees, "longitudeMicroDegrees")
        .putSerializable(operation, "operation")
        .putSerializableOmitNull(duration, "duration")
    // endregion

    companion object Deserializer : JSONInstantiator<ServiceRequest> {

        // Reads back the keys that serialize writes, and throws when operation or either
        // coordinate is missing.
        override fun fromJson(jsonObject: JSONObject) = ServiceRequest(
            operation = jsonObject.getObjectInstance("operation") {
                // The operation is stored as its string value and is mapped back to the enum
                // constant here.
                (decodeStringEnum(RemoteHonkAndFlashAction.Type::class, it) as RemoteHonkAndFlashAction.Type)
            },
            // duration is either a serialized measurement or a plain number of seconds
            duration = when (val duration = jsonObject.opt("duration")) {
                is JSONObject -> jsonObject.optObjectInstantiated(TimeMeasurement, "duration")
                is Int -> TimeMeasurement(
                    jsonObject.getIntPath("duration").toDouble(),
                    TimeUnit.SECOND,
                )

                // org.json's opt returns null only for a missing key, so only an absent duration
                // gives null. An integer such as 30 becomes 30.0 seconds. A value like 1.5 (a
                // Double) or an explicit JSON null falls through to the exception.
                null -> null
                else -> throw JSONException("Invalid value for duration : $duration")
            },
            latitudeMicroDegrees = jsonObject.getIntPath("latitudeMicroDegrees"),
            longitudeMicroDegrees = jsonObject.getIntPath("longitudeMicroDegrees")
        )
    }
}
