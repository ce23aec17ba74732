/*
 * One maintenance prediction of a vehicle: which service is due, and by when and at what mileage
 * it is expected.
 */
package technology.cariad.cat.connectedvehicle.predictivemaintenance

import java.time.OffsetDateTime
import kotlinx.serialization.Serializable
import technology.cariad.cat.connectedvehicle.common.serializers.DistanceMeasurementKmSerializer
import technology.cariad.cat.utility.measurement.DistanceMeasurement

@Serializable
data class Prediction(
    val id: String,
    val type: String,
    @Serializable(with = PredictiveMaintenanceTimestampSerializer::class)
    val dueDate: OffsetDateTime? = null,
    @Serializable(with = DistanceMeasurementKmSerializer::class)
    val dueMileage: DistanceMeasurement? = null,
)
