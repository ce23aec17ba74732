/*
 * Maps one trip-statistics record to and from its serialized form with kotlinx.serialization,
 * turning each unit-suffixed key, such as mileage_km or totalFuelConsumption_L, into a typed
 * measurement through the serializer named on that property. The speed, mileage, travel time, end
 * time, trip type and vehicle type must be present, while the consumption and recuperation values
 * default to null when their keys are absent. The trip end time goes through the nested
 * serializer, so every decoded timestamp is whole-second and expressed at the device's current
 * zone offset, whatever offset the source used.
 */
package technology.cariad.cat.connectedvehicle.tripstatistics.model

import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import technology.cariad.cat.connectedvehicle.common.serializers.DistanceMeasurementKmSerializer
import technology.cariad.cat.connectedvehicle.common.serializers.EnergyConsumptionMeasurementKWhPer100KmSerializer
import technology.cariad.cat.connectedvehicle.common.serializers.EnergyMeasurementKwhSerializer
import technology.cariad.cat.connectedvehicle.common.serializers.FuelConsumptionMeasurementLiterPer100KmSerializer
import technology.cariad.cat.connectedvehicle.common.serializers.SpeedMeasurementKmphSerializer
import technology.cariad.cat.connectedvehicle.common.serializers.TimeMeasurementMinutesSerializer
import technology.cariad.cat.connectedvehicle.common.serializers.VolumeMeasurementLiterSerializer
import technology.cariad.cat.utility.measurement.DistanceMeasurement
import technology.cariad.cat.utility.measurement.EnergyConsumptionMeasurement
import technology.cariad.cat.utility.measurement.EnergyMeasurement
import technology.cariad.cat.utility.measurement.FuelConsumptionMeasurement
import technology.cariad.cat.utility.measurement.SpeedMeasurement
import technology.cariad.cat.utility.measurement.TimeMeasurement
import technology.cariad.cat.utility.measurement.VolumeMeasurement

/**
 * Statistics of a trip.
 *
 * @property id                        Trip id.
 * @property averageAuxiliaryConsumption    The average auxiliary [EnergyConsumptionMeasurement].
 * @property averageElectricConsumption     The average electric [EnergyConsumptionMeasurement].
 * @property averageFuelConsumption    The average fuel [FuelConsumptionMeasurement].
 * @property averageGasConsumption     The average gas [FuelConsumptionMeasurement].
 * @property averageRecuperation       The average recuperation as [EnergyConsumptionMeasurement].
 * @property averageSpeed              The average [SpeedMeasurement] for a trip.
 * @property mileage                   The mileage as [DistanceMeasurement].
 * @property overallMileage            The overall mileage as [DistanceMeasurement].
 * @property startMileage              The start mileage as [DistanceMeasurement].
 * @property travelTime                The [TimeMeasurement] of a trip.
 * @property tripEndDate               The end date of the trip.
 * @property tripType                  The [TripType] of the trip data.
 * @property vehicleType               The vehicle's [VehicleType].
 * @property totalAuxConsumption       The total auxiliary consumption as [EnergyMeasurement].
 * @property totalElectricConsumption  The total electric consumption as [EnergyMeasurement].
 * @property totalFuelConsumption      The total fuel consumption as [VolumeMeasurement].
 * @property totalGasConsumption       The total gas consumption as [VolumeMeasurement].
 */
@Serializable
public data class TripData(

    val id: String,

    @SerialName("averageAuxConsumption")
    @Serializable(with = EnergyConsumptionMeasurementKWhPer100KmSerializer::class)
    val averageAuxiliaryConsumption: EnergyConsumptionMeasurement? = null,

    @Serializable(with = EnergyConsumptionMeasurementKWhPer100KmSerializer::class)
    val averageElectricConsumption: EnergyConsumptionMeasurement? = null,

    @Serializable(with = FuelConsumptionMeasurementLiterPer100KmSerializer::class)
    val averageFuelConsumption: FuelConsumptionMeasurement? = null,

    @Serializable(with = FuelConsumptionMeasurementLiterPer100KmSerializer::class)
    val averageGasConsumption: FuelConsumptionMeasurement? = null,

    @Serializable(with = EnergyConsumptionMeasurementKWhPer100KmSerializer::class)
    val averageRecuperation: EnergyConsumptionMeasurement? = null,

    @SerialName("averageSpeed_kmph")
    @Serializable(with = SpeedMeasurementKmphSerializer::class)
    val averageSpeed: SpeedMeasurement,

    @SerialName("mileage_km")
    @Serializable(with = DistanceMeasurementKmSerializer::class)
    val mileage: DistanceMeasurement,

    @SerialName("overallMileage_km")
    @Serializable(with = DistanceMeasurementKmSerializer::class)
    val overallMileage: DistanceMeasurement,

    @SerialName("startMileage_km")
    @Serializable(with = DistanceMeasurementKmSerializer::class)
    val startMileage: DistanceMeasurement,

    @Serializable(with = TimeMeasurementMinutesSerializer::class)
    val travelTime: TimeMeasurement,

    @SerialName("tripEndTimestamp")
    @Serializable(with = OffsetDateTimeWithZoneSerializer::class)
    val tripEndDate: OffsetDateTime,

    val tripType: TripType,

    val vehicleType: VehicleType,

    @SerialName("totalAuxConsumption_kwh")
    @Serializable(with = EnergyMeasurementKwhSerializer::class)
    val totalAuxConsumption: EnergyMeasurement? = null,

    @SerialName("totalElectricConsumption_kwh")
    @Serializable(with = EnergyMeasurementKwhSerializer::class)
    val totalElectricConsumption: EnergyMeasurement? = null,

    @SerialName("totalFuelConsumption_L")
    @Serializable(with = VolumeMeasurementLiterSerializer::class)
    val totalFuelConsumption: VolumeMeasurement? = null,

    @SerialName("totalGasConsumption_L")
    @Serializable(with = VolumeMeasurementLiterSerializer::class)
    val totalGasConsumption: VolumeMeasurement? = null
) {

    /**
     * Reads and writes ISO date-times, dropping nanoseconds and converting to the system default zone.
     */
    object OffsetDateTimeWithZoneSerializer : KSerializer<OffsetDateTime> {

        /**
         * Declares the end timestamp as a primitive string, so formats write it as a plain string
         * value rather than a structure; the serial name only has to be unique among descriptors.
         */
        override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(
            "ConnectedVehicle.TripData.OffsetDateTimeWithZoneSerializer",
            PrimitiveKind.STRING
        )

        /**
         * Parsing with ISO_DATE_TIME accepts an optional trailing bracketed zone ID, but
         * OffsetDateTime.parse still needs an offset in the text, and a string without one throws
         * DateTimeParseException and fails decoding. Fractional seconds are then cut, not rounded,
         * and the same instant is moved to the system zone's offset at that moment. For example,
         * 10:15:30.900+02:00 read on a device whose default zone is UTC becomes 08:15:30Z.
         */
        override fun deserialize(decoder: Decoder): OffsetDateTime = OffsetDateTime
            .parse(decoder.decodeString(), DateTimeFormatter.ISO_DATE_TIME)
            .withNano(0)
            .atZoneSameInstant(ZoneId.systemDefault())
            .toOffsetDateTime()

        /**
         * Uses the same truncate-then-convert steps as deserialize, so a value written here and
         * read back holds the same instant to the second.
         */
        override fun serialize(encoder: Encoder, value: OffsetDateTime) {
            // Converting to a ZonedDateTime rather than keeping an OffsetDateTime makes
            // ISO_DATE_TIME write the offset and, when the system zone is a region, its ID in
            // brackets, such as +01:00[Europe/Berlin]; deserialize accepts that suffix and reads
            // the offset. Sub-second precision is dropped before formatting, so no fraction
            // appears in the output.
            val formattedString = value
                .withNano(0)
                .atZoneSameInstant(ZoneId.systemDefault())
                .format(DateTimeFormatter.ISO_DATE_TIME)
            // Emits the text as a single string to match the STRING descriptor above.
            encoder.encodeString(formattedString)
        }
    }
}
