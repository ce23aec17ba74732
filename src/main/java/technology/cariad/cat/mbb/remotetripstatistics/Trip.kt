/*
 * Models one trip statistics record and converts it to and from JSON along two paths. The
 * secondary constructor reads the server's flat numeric fields and attaches fixed units to them.
 * fromJson reads the nested measurement objects and the date that serialize writes, under the same
 * keys. Server data therefore enters through the constructor, and data already serialized by this
 * class comes back through fromJson, each path expecting its own format. Only tripID and tripType
 * are required; every other field is null when its key is absent.
 */
package technology.cariad.cat.mbb.remotetripstatistics

import technology.cariad.cat.utility.json.decodeStringEnum

import java.util.Date

import org.json.JSONException
import org.json.JSONObject

import technology.cariad.cat.utility.date.DateFormatting
import technology.cariad.cat.utility.extensions.decodeStringEnum
import technology.cariad.cat.utility.extensions.findEnumByStringValue
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.extensions.optDate
import technology.cariad.cat.utility.extensions.optDateFormatted
import technology.cariad.cat.utility.extensions.optNumberOrNull
import technology.cariad.cat.utility.extensions.optObjectInstantiated
import technology.cariad.cat.utility.extensions.optStringOrNull
import technology.cariad.cat.utility.extensions.putDate
import technology.cariad.cat.utility.extensions.putSerializable
import technology.cariad.cat.utility.extensions.putString
import technology.cariad.cat.utility.extensions.requireInstance
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.measurement.DistanceMeasurement
import technology.cariad.cat.utility.measurement.DistanceUnit
import technology.cariad.cat.utility.measurement.EnergyConsumptionMeasurement
import technology.cariad.cat.utility.measurement.EnergyConsumptionUnit
import technology.cariad.cat.utility.measurement.FuelConsumptionMeasurement
import technology.cariad.cat.utility.measurement.FuelConsumptionUnit
import technology.cariad.cat.utility.measurement.SpeedMeasurement
import technology.cariad.cat.utility.measurement.SpeedUnit
import technology.cariad.cat.utility.measurement.TimeMeasurement
import technology.cariad.cat.utility.measurement.TimeUnit

/**
 * Each measurement field carries its own unit, and as a data class two trips are equal only when
 * all fifteen values match.
 */
data class Trip(
    val tripID: String,
    val tripType: TripType,
    val startMileage: DistanceMeasurement?,
    val overallMileage: DistanceMeasurement?,
    val mileage: DistanceMeasurement?,
    val traveltime: TimeMeasurement?,
    val timestamp: Date?,
    val reportReason: String?,
    val averageSpeed: SpeedMeasurement?,
    val averageElectricEngineConsumption: EnergyConsumptionMeasurement?,
    val averageFuelConsumption: FuelConsumptionMeasurement?,
    val averageAuxConsumerConsumption: EnergyConsumptionMeasurement?,
    val averageRecuperation: EnergyConsumptionMeasurement?,
    val rangeGainDistance: DistanceMeasurement?,
    val zeroEmissionDistance: DistanceMeasurement?
) : JSONSerializable {

    /**
     * Decodes the raw server JSON, where tripID and tripType must be present and every other value
     * is read with an opt reader, so it stays null when missing. Each number is cut to Int before
     * its unit is attached, so a mileage of 12.7 becomes 12 km and a travel time of 45.9 becomes
     * 45 minutes.
     */
    constructor(jsonObject: JSONObject) : this(
        jsonObject.getStringPath("tripID"),
        jsonObject.decodeStringEnum<TripType>("tripType"),
        jsonObject.optNumberOrNull("startMileage")?.let {
            DistanceMeasurement(it.toInt().toDouble(), DistanceUnit.KILOMETER)
        },
        jsonObject.optNumberOrNull("overallMileage")?.let {
            DistanceMeasurement(it.toInt().toDouble(), DistanceUnit.KILOMETER)
        },
        jsonObject.optNumberOrNull("mileage")?.let {
            DistanceMeasurement(it.toInt().toDouble(), DistanceUnit.KILOMETER)
        },
        jsonObject.optNumberOrNull("traveltime")?.let { TimeMeasurement(it.toInt().toDouble(), TimeUnit.MINUTE) },
        jsonObject.optDateFormatted(DateFormatting.dateTimeFormatter, "timestamp"),
        jsonObject.optStringOrNull("reportReason"),
        jsonObject.optNumberOrNull("averageSpeed")?.let { SpeedMeasurement(it.toInt().toDouble(), SpeedUnit.KM_PER_H) },
        jsonObject.optNumberOrNull("averageElectricEngineConsumption")?.let {
            // Electric consumption is taken per 1000 km, not per 100 km, and the same unit is used
            // for auxiliary consumption and recuperation below.
            EnergyConsumptionMeasurement(
                it.toInt().toDouble(),
                EnergyConsumptionUnit.KWH_PER_1000KM
            )
        },
        jsonObject.optNumberOrNull("averageFuelConsumption")?.let {
            // Fuel consumption is likewise per 1000 km, so a raw value of 65 means 65 liters per
            // 1000 km.
            FuelConsumptionMeasurement(
                it.toInt().toDouble(),
                FuelConsumptionUnit.LITER_PER_1000_KM
            )
        },
        jsonObject.optNumberOrNull("averageAuxConsumerConsumption")?.let {
            EnergyConsumptionMeasurement(
                it.toInt().toDouble(),
                EnergyConsumptionUnit.KWH_PER_1000KM
            )
        },
        jsonObject.optNumberOrNull("averageRecuperation")?.let {
            EnergyConsumptionMeasurement(
                it.toInt().toDouble(),
                EnergyConsumptionUnit.KWH_PER_1000KM
            )
        },
        jsonObject.optNumberOrNull("rangeGainDistance")?.let {
            DistanceMeasurement(it.toInt().toDouble(), DistanceUnit.KILOMETER)
        },
        // delivered in tenths of a kilometer
        jsonObject.optNumberOrNull("zeroEmissionDistance")?.let {
            // The value is cut to Int before the division, so 123 becomes 12.3 km and 123.9 also
            // becomes 12.3 km. This is the only field here that is built from a fractional value.
            DistanceMeasurement(it.toInt() / 10.0, DistanceUnit.KILOMETER)
        }
    )

    /**
     * Writes each measurement as a nested object through its own serialization, the date through
     * putDate and the strings directly. The output uses the same keys that fromJson reads, and
     * zeroEmissionDistance is already stored in kilometers, so it is not divided by ten again when
     * read back.
     */
    override fun serialize(): JSONObject {
        return JSONObject()
            .putString(tripID, "tripID")
            .putSerializable(tripType, "tripType")
            .putSerializable(averageElectricEngineConsumption, "averageElectricEngineConsumption")
            .putSerializable(averageFuelConsumption, "averageFuelConsumption")
            .putSerializable(averageSpeed, "averageSpeed")
            .putSerializable(mileage, "mileage")
            .putSerializable(startMileage, "startMileage")
            .putSerializable(traveltime, "traveltime")
            .putSerializable(overallMileage, "overallMileage")
            .putSerializable(averageAuxConsumerConsumption, "averageAuxConsumerConsumption")
            .putSerializable(averageRecuperation, "averageRecuperation")
            .putSerializable(rangeGainDistance, "rangeGainDistance")
            .putSerializable(zeroEmissionDistance, "zeroEmissionDistance")
            .putDate(timestamp, "timestamp")
            .putString(reportReason, "reportReason")
    }

    companion object : JSONInstantiator<Trip> {
        /**
         * Accepts tripType either as its string value or as a JSON object form. Any other type,
         * such as a number, or a string that matches no TripType, ends in a JSONException with the
         * message tripType invalid.
         */
        fun decodeTripType(value: Any): TripType {
            return when (value) {
                is String -> TripType::class.findEnumByStringValue(value)
                is JSONObject -> (decodeStringEnum(TripType::class, value) as TripType)
                else -> null
            } ?: throw JSONException("tripType invalid")
        }

        /**
         * Rebuilds a Trip from the format that serialize produces. Measurements are instantiated
         * from their nested objects, the timestamp is read with optDate instead of the server date
         * format, and no unit conversion or truncation takes place. tripType goes through
         * decodeTripType, so both the string form and the object form are accepted.
         */
        override fun fromJson(jsonObject: JSONObject): Trip {
            return Trip(
                jsonObject.getStringPath("tripID"),
                jsonObject.requireInstance("tripType") { decodeTripType(it) },
                jsonObject.optObjectInstantiated(DistanceMeasurement, "startMileage"),
                jsonObject.optObjectInstantiated(DistanceMeasurement, "overallMileage"),
                jsonObject.optObjectInstantiated(DistanceMeasurement, "mileage"),
                jsonObject.optObjectInstantiated(TimeMeasurement, "traveltime"),
                jsonObject.optDate("timestamp"),
                jsonObject.optStringOrNull("reportReason"),
                jsonObject.optObjectInstantiated(SpeedMeasurement, "averageSpeed"),
                jsonObject.optObjectInstantiated(
                    EnergyConsumptionMeasurement, "averageElectricEngineConsumption"
                ),
                jsonObject.optObjectInstantiated(
                    FuelConsumptionMeasurement, "averageFuelConsumption"
                ),
                jsonObject.optObjectInstantiated(
                    EnergyConsumptionMeasurement, "averageAuxConsumerConsumption"
                ),
                jsonObject.optObjectInstantiated(
                    EnergyConsumptionMeasurement, "averageRecuperation"
                ),
                jsonObject.optObjectInstantiated(DistanceMeasurement, "rangeGainDistance"),
                jsonObject.optObjectInstantiated(DistanceMeasurement, "zeroEmissionDistance")
            )
        }
    }
}
