/*
 * Holds one serializable odometer reading, in km through DistanceMeasurementKmSerializer, along
 * with an optional capture time written through OffsetDateTimeUTCSerializer. Because the timestamp
 * defaults to null, input without it still deserializes.
 */
package technology.cariad.cat.connectedvehicle.measurements

import java.time.OffsetDateTime

import kotlinx.serialization.Serializable

import technology.cariad.cat.connectedvehicle.Captured
import technology.cariad.cat.connectedvehicle.common.serializers.DistanceMeasurementKmSerializer
import technology.cariad.cat.connectedvehicle.common.serializers.OffsetDateTimeUTCSerializer
import technology.cariad.cat.utility.measurement.DistanceMeasurement

/**
 * Represents the vehicle's odometer.
 */
@Serializable
data class OdometerMeasurement(

    /**
     * Odometer measured in km.
     */
    @Serializable(with = DistanceMeasurementKmSerializer::class)
    val odometer: DistanceMeasurement?,

    /**
     * Timestamp of when the data have been gathered.
     */
    @Serializable(with = OffsetDateTimeUTCSerializer::class)
    override val carCapturedTimestamp: OffsetDateTime? = null
) : Captured {
    /**
     * Passes carCapturedTimestamp through unchanged, so it is null whenever the input had no
     * timestamp.
     */
    override val capturedAt: OffsetDateTime?
        get() = carCapturedTimestamp
}
