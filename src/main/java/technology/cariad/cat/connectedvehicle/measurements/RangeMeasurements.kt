/*
 * Holds a vehicle's remaining driving range for each fuel or energy type, together with the time
 * the car captured the values, as a kotlinx-serializable record. Each range is nullable and passes
 * through a kilometre distance serializer, while the timestamp goes through a UTC offset date-time
 * serializer. Implementing Captured exposes the timestamp through that interface.
 */
package technology.cariad.cat.connectedvehicle.measurements

import java.time.OffsetDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import technology.cariad.cat.connectedvehicle.Captured
import technology.cariad.cat.connectedvehicle.common.serializers.DistanceMeasurementKmSerializer
import technology.cariad.cat.connectedvehicle.common.serializers.OffsetDateTimeUTCSerializer
import technology.cariad.cat.utility.measurement.DistanceMeasurement

/**
 * Only totalRange is renamed, to the key totalRange_km. Every other range uses its property name
 * as its key. The timestamp alone defaults to null, so a caller building an instance can leave it
 * out.
 */
@Serializable
data class RangeMeasurements(
    @Serializable(with = DistanceMeasurementKmSerializer::class)
    val adBlueRange: DistanceMeasurement?,
    @Serializable(with = DistanceMeasurementKmSerializer::class)
    val cngRange: DistanceMeasurement?,
    @Serializable(with = DistanceMeasurementKmSerializer::class)
    val dieselRange: DistanceMeasurement?,
    @Serializable(with = DistanceMeasurementKmSerializer::class)
    val electricRange: DistanceMeasurement?,
    @Serializable(with = DistanceMeasurementKmSerializer::class)
    val gasRange: DistanceMeasurement?,
    @Serializable(with = DistanceMeasurementKmSerializer::class)
    val gasolineRange: DistanceMeasurement?,
    @Serializable(with = DistanceMeasurementKmSerializer::class)
    val lpgRange: DistanceMeasurement?,
    @Serializable(with = DistanceMeasurementKmSerializer::class)
    val petrolRange: DistanceMeasurement?,
    @Serializable(with = DistanceMeasurementKmSerializer::class)
    @SerialName("totalRange_km")
    val totalRange: DistanceMeasurement?,
    @Serializable(with = OffsetDateTimeUTCSerializer::class)
    override val carCapturedTimestamp: OffsetDateTime? = null,
) : Captured
