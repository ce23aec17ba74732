/*
 * Models a vehicle status snapshot and converts it to and from JSON in two shapes. fromJson reads
 * the flat object that serialize writes, using the same key names, so a serialized report reads
 * back property for property. The vehicle response shape goes through two steps. toFieldDict first
 * flattens the field arrays of every vehicleData.data entry into a FieldDict. fromFieldDict then
 * looks up each value by StatusReportKey and passes the same dictionary to the nested status
 * types. Every property is nullable, and a value that is absent in either shape stays null.
 */
package technology.cariad.cat.mbb.status

import java.util.Date

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import technology.cariad.cat.mbb.percentValue
import technology.cariad.cat.mbb.status.StatusReportKey.*
import technology.cariad.cat.utility.extensions.optDate
import technology.cariad.cat.utility.extensions.optIntOrNull
import technology.cariad.cat.utility.extensions.optInstance
import technology.cariad.cat.utility.extensions.optObjectInstance
import technology.cariad.cat.utility.extensions.optObjectInstantiated
import technology.cariad.cat.utility.extensions.decodeIntEnumOrNull
import technology.cariad.cat.utility.extensions.decodeStringEnumOrNull
import technology.cariad.cat.utility.extensions.getArrayPath
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.extensions.putDateOmitNull
import technology.cariad.cat.utility.extensions.putIntOmitNull
import technology.cariad.cat.utility.extensions.putSerializableOmitNull
import technology.cariad.cat.utility.extensions.findEnumByIntValue
import technology.cariad.cat.utility.extensions.findEnumByStringValue
import technology.cariad.cat.utility.json.decodeIntEnum
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.measurement.DistanceMeasurement
import technology.cariad.cat.utility.measurement.DistanceUnit
import technology.cariad.cat.utility.measurement.TemperatureMeasurement
import technology.cariad.cat.utility.measurement.TemperatureUnit

/**
 * Holds one report, and any property may be null. Percentages are plain ints, while distances and
 * temperature carry their unit in a measurement object.
 */
data class StatusReport(
    val statusDate: Date?,
    val fuelLevelInPercent: Int?,
    val stateOfChargeInPercent: Int?,
    val cngLevelInPercent: Int?,
    val totalRange: DistanceMeasurement?,
    val mileage: DistanceMeasurement?,
    val primaryDrive: DriveStatus?,
    val secondaryDrive: DriveStatus?,
    val oilStatus: OilStatus?,
    val body: BodyStatus?,
    val service: ServiceStatus?,
    val parkingLight: LightStatus?,
    val parkingBrake: ParkingBrakeStatusType?,
    val tyresStatus: TyresStatus?,
    val clampStatus: ClampStatus?,
    val outsideTemperature: TemperatureMeasurement?,
) : JSONSerializable {

    companion object : JSONInstantiator<StatusReport> {

        /**
         * Reads each property under the key that serialize uses. parkingLight and parkingBrake use
         * their own decoders because each accepts more than one encoding. An unreadable
         * parkingBrake makes the whole call throw JSONException instead of leaving that property
         * null.
         */
        override fun fromJson(from: JSONObject): StatusReport = StatusReport(
            statusDate = from.optDate("statusDate"),
            fuelLevelInPercent = from.optIntOrNull("fuelLevelInPercent"),
            stateOfChargeInPercent = from.optIntOrNull("stateOfChargeInPercent"),
            cngLevelInPercent = from.optIntOrNull("cngLevelInPercent"),
            totalRange = from.optObjectInstantiated(DistanceMeasurement, "totalRange"),
            mileage = from.optObjectInstantiated(DistanceMeasurement, "mileage"),
            primaryDrive = from.optObjectInstantiated(DriveStatus, "primaryDrive"),
            secondaryDrive = from.optObjectInstantiated(DriveStatus, "secondaryDrive"),
            oilStatus = from.optObjectInstantiated(OilStatus, "oilStatus"),
            body = from.optObjectInstantiated(BodyStatus, "body"),
            service = from.optObjectInstantiated(ServiceStatus, "service"),
            parkingLight = from.optObjectInstance("parkingLight") { decodeLightStatus(it) },
            parkingBrake = from.optInstance("parkingBrake") { decodeParkingBrake(it) },
            tyresStatus = from.optObjectInstantiated(TyresStatus, "tyresStatus"),
            clampStatus = from.decodeStringEnumOrNull<ClampStatus>("clampStatus"),
            outsideTemperature = from.optObjectInstantiated(TemperatureMeasurement, "outsideTemperature")
        )

        /**
         * Entry point for the vehicle response shape. Flattening has to come first because
         * fromFieldDict only reads values by key.
         */
        fun fromJsonObject(jsonObject: JSONObject): StatusReport =
            fromFieldDict(toFieldDict(jsonObject))

        // Collects every field with a known id from all entries of vehicleData.data
        fun toFieldDict(vehicleStatusResponse: JSONObject): FieldDict {
            val fields = ArrayList<Field>()
            // Example: two data entries, the first with a field array of three objects and the
            // second without one, yield at most three Fields.
            val data = vehicleStatusResponse.getArrayPath("vehicleData", "data")
            for (index in 0 until data.length()) {
                val field = data.getJSONObject(index).opt("field")
                // An entry whose field is missing, or is a single object instead of an array, adds
                // nothing.
                if (field is JSONArray) {
                    for (fieldIndex in 0 until field.length()) {
                        val fieldJson = field.getJSONObject(fieldIndex)
                        // An id that matches no StatusReportKey is skipped rather than raising an
                        // error, so unknown fields are dropped. A key that appears in several
                        // entries is added once per occurrence.
                        val key = StatusReportKey::class.findEnumByStringValue(fieldJson.getStringPath("id"))
                            ?: continue

                        // The whole field object is kept as the value, so later readers such as
                        // the textId check for outsideTemperature still have it.
                        fields.add(
                            Field(
                                id = key,
                                jsonObject = fieldJson
                            )
                        )
                    }
                }
            }

            // An empty or field-less data array gives an empty FieldDict, and every property built
            // from it is then null.
            return FieldDict(fields)
        }

        // Prefers the nested "lightStatus" value, falls back to the object itself
        private fun decodeLightStatus(json: JSONObject): LightStatus =
            json.decodeIntEnumOrNull<LightStatus>("lightStatus")
                ?: (decodeIntEnum(LightStatus::class, json) as LightStatus)

        /**
         * Accepts either a bare int or an object. An int with no matching ParkingBrakeStatusType
         * throws JSONException instead of yielding null. Any other type, such as the string "1",
         * also throws.
         */
        private fun decodeParkingBrake(raw: Any): ParkingBrakeStatusType {
            return when (raw) {
                is Int -> ParkingBrakeStatusType::class.findEnumByIntValue(raw)
                    ?: throw JSONException("parkingBrake invalid")
                is JSONObject -> (decodeIntEnum(ParkingBrakeStatusType::class, raw) as ParkingBrakeStatusType)
                else -> throw JSONException("parkingBrake invalid")
            }
        }

        /**
         * Missing keys and unmatched enum values give null here, unlike in fromJson. Example:
         * TOTAL_RANGE 412 becomes DistanceMeasurement(412, KILOMETER). Each drive pairs its drive
         * field with its range field, and either may be null. outsideTemperature is used only when
         * the field's textId is "temperature_outside_valid", so a value of 2931 becomes
         * TemperatureMeasurement(2931.0, DECI_KELVIN), while any other textId gives null. Oil,
         * body, service and tyres read the whole dictionary themselves.
         */
        fun fromFieldDict(fields: FieldDict) = StatusReport(
            statusDate = fields.getDate(UTC_TIME_STATUS),
            fuelLevelInPercent = fields.getInteger(FUEL_LEVEL_IN_PERCENTAGE)
                ?.percentValue(),
            stateOfChargeInPercent = fields.getInteger(STATE_OF_CHARGE)
                ?.percentValue(),
            cngLevelInPercent = fields.getInteger(CNG_LEVEL_IN_PERCENTAGE)
                ?.percentValue(),
            totalRange = fields.getInteger(TOTAL_RANGE)
                ?.toDouble()
                ?.let { DistanceMeasurement(it, DistanceUnit.KILOMETER) },
            mileage = fields.getInteger(KILOMETER_STATUS)
                ?.toDouble()
                ?.let { DistanceMeasurement(it, DistanceUnit.KILOMETER) },
            primaryDrive = DriveStatus.fromFields(
                fields.getField(PRIMARY_DRIVE),
                fields.getField(PRIMARY_RANGE)
            ),
            secondaryDrive = DriveStatus.fromFields(
                fields.getField(SECONDARY_DRIVE),
                fields.getField(SECONDARY_RANGE)
            ),
            oilStatus = OilStatus.fromFieldDict(fields),
            body = BodyStatus.fromFieldDict(fields),
            service = ServiceStatus.fromFieldDict(fields),
            parkingLight = fields.getField(LIGHT_STATUS)?.asInteger()
                ?.let { LightStatus::class.findEnumByIntValue(it) },
            parkingBrake = fields.getInteger(PARKING_BRAKE)
                ?.let { ParkingBrakeStatusType::class.findEnumByIntValue(it) },
            tyresStatus = TyresStatus.fromFieldDict(fields),
            clampStatus = fields.getString(CLAMP_STATUS)
                ?.let { ClampStatus::class.findEnumByStringValue(it) },
            outsideTemperature = fields.getField((TEMPERATURE_OUTSIDE))
                ?.takeIf { it.textId == "temperature_outside_valid" }
                ?.asDouble()
                ?.let { TemperatureMeasurement(it, TemperatureUnit.DECI_KELVIN) }
        )
    }

    /**
     * Writes only non-null properties, under the same keys fromJson reads, so null values are
     * absent rather than written as JSON null. The put order differs from the constructor, which
     * does not matter because keys are looked up by name.
     */
    override fun serialize(): JSONObject = JSONObject()
        .putDateOmitNull(statusDate, "statusDate")
        .putIntOmitNull(fuelLevelInPercent, "fuelLevelInPercent")
        .putIntOmitNull(cngLevelInPercent, "cngLevelInPercent")
        .putSerializableOmitNull(mileage, "mileage")
        .putSerializableOmitNull(parkingBrake, "parkingBrake")
        .putIntOmitNull(stateOfChargeInPercent, "stateOfChargeInPercent")
        .putSerializableOmitNull(totalRange, "totalRange")
        .putSerializableOmitNull(primaryDrive, "primaryDrive")
        .putSerializableOmitNull(secondaryDrive, "secondaryDrive")
        .putSerializableOmitNull(oilStatus, "oilStatus")
        .putSerializableOmitNull(body, "body")
        .putSerializableOmitNull(service, "service")
        .putSerializableOmitNull(parkingLight, "parkingLight")
        .putSerializableOmitNull(tyresStatus, "tyresStatus")
        .putSerializableOmitNull(clampStatus, "clampStatus")
        .putSerializableOmitNull(outsideTemperature, "outsideTemperature")

    /**
     * Produces text in the data class format, listing all sixteen properties in constructor order.
     */
    override fun toString(): String =
        "StatusReport(" +
                "statusDate=$statusDate, " +
                "fuelLevelInPercent=$fuelLevelInPercent, " +
                "stateOfChargeInPercent=$stateOfChargeInPercent, " +
                "cngLevelInPercent=$cngLevelInPercent, " +
                "totalRange=$totalRange, " +
                "mileage=$mileage, " +
                "primaryDrive=$primaryDrive, " +
                "secondaryDrive=$secondaryDrive, " +
                "oilStatus=$oilStatus, " +
                "body=$body, " +
                "service=$service, " +
                "parkingLight=$parkingLight, " +
                "parkingBrake=$parkingBrake, " +
                "tyresStatus=$tyresStatus, " +
                "clampStatus=$clampStatus, " +
                "outsideTemperature=$outsideTemperature" +
                ")"
}
