package technology.cariad.cat.connectedvehicle.vehiclehealthinspection

import java.time.OffsetDateTime

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import technology.cariad.cat.connectedvehicle.Captured
import technology.cariad.cat.connectedvehicle.common.serializers.DistanceMeasurementKmSerializer
import technology.cariad.cat.connectedvehicle.common.serializers.OffsetDateTimeUTCSerializer
import technology.cariad.cat.connectedvehicle.common.serializers.TimeMeasurementDaysSerializer
import technology.cariad.cat.utility.measurement.DistanceMeasurement
import technology.cariad.cat.utility.measurement.TimeMeasurement

/**
 * Inspection and oil service status.
 */
@Serializable
public data class MaintenanceStatus(
    @SerialName("mileage_km")
    @Serializable(with = DistanceMeasurementKmSerializer::class)
    public val mileage: DistanceMeasurement?,
    @SerialName("inspectionDue_km")
    @Serializable(with = DistanceMeasurementKmSerializer::class)
    public val inspectionDueInDistance: DistanceMeasurement?,
    @SerialName("inspectionDue_days")
    @Serializable(with = TimeMeasurementDaysSerializer::class)
    public val inspectionDueInTime: TimeMeasurement?,
    @SerialName("oilServiceDue_km")
    @Serializable(with = DistanceMeasurementKmSerializer::class)
    public val oilServiceDueInDistance: DistanceMeasurement?,
    @SerialName("oilServiceDue_days")
    @Serializable(with = TimeMeasurementDaysSerializer::class)
    public val oilServiceDueInTime: TimeMeasurement?,
    /** The UTC timestamp when the vehicle captured this data. */
    @SerialName("carCapturedTimestamp")
    @Serializable(with = OffsetDateTimeUTCSerializer::class) override val carCapturedTimestamp: OffsetDateTime? = null,
) : Captured
