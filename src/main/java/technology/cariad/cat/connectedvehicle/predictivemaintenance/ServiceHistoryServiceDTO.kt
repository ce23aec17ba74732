/*
 * Maps one service history record to and from JSON with kotlinx.serialization, turning dates, a
 * kilometre mileage and enums shared with Lead and ServiceHistoryEntry into typed values. The
 * outer record holds the id, kind, resolution and timestamps, and its nested details hold the
 * dates of each step, the dealer, add-ons and selection. toServiceHistoryEntry maps a record to
 * the ServiceHistoryEntry model, lifting the nested details to the entry's top level.
 */
package technology.cariad.cat.connectedvehicle.predictivemaintenance

import java.time.OffsetDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import technology.cariad.cat.connectedvehicle.common.serializers.DistanceMeasurementKmSerializer
import technology.cariad.cat.connectedvehicle.common.serializers.OffsetDateTimeUTCTimestampSerializer
import technology.cariad.cat.utility.measurement.DistanceMeasurement

/**
 * The JSON keys type and details map to kind and serviceDetails. Only createdDate uses the UTC
 * timestamp serializer and is non-null; the other dates go through
 * PredictiveMaintenanceTimestampSerializer and may be null.
 */
@Serializable
data class ServiceHistoryServiceDTO(
    @Serializable(with = PredictiveMaintenanceTimestampSerializer::class)
    val appointmentDate: OffsetDateTime?,

    @Serializable(with = OffsetDateTimeUTCTimestampSerializer::class)
    val createdDate: OffsetDateTime,
    val id: String,

    @SerialName("type")
    val kind: ServiceHistoryEntry.Kind,

    @Serializable(with = DistanceMeasurementKmSerializer::class)
    val mileage: DistanceMeasurement?,

    val resolution: Lead.Resolution?,

    @SerialName("details")
    val serviceDetails: ServiceDetails,

    @Serializable(with = PredictiveMaintenanceTimestampSerializer::class)
    val updateDate: OffsetDateTime?
) {
    /**
     * Every field here is nullable, so a details object can hold any subset of these values.
     */
    @Serializable
    data class ServiceDetails(
        @Serializable(with = PredictiveMaintenanceTimestampSerializer::class)
        val acceptedDate: OffsetDateTime?,
        val addOns: Lead.AddOns?,

        @Serializable(with = PredictiveMaintenanceTimestampSerializer::class)
        val closedDate: OffsetDateTime?,

        @Serializable(with = PredictiveMaintenanceTimestampSerializer::class)
        val confirmationDate: OffsetDateTime?,

        @Serializable(with = PredictiveMaintenanceTimestampSerializer::class)
        val contactedDate: OffsetDateTime?,

        val dealer: ServiceHistoryEntry.Dealer?,

        @Serializable(with = PredictiveMaintenanceTimestampSerializer::class)
        val errorDate: OffsetDateTime?,
        val selection: Lead.Selection?
    )
}

/**
 * Converts the service history service DTO to a service history entry object.
 */
internal fun ServiceHistoryServiceDTO.toServiceHistoryEntry(): ServiceHistoryEntry {
    // Every field passes through unchanged, with no defaults or checks for null.
    return ServiceHistoryEntry(
        id = this.id,
        acceptedDate = this.serviceDetails.acceptedDate,
        addOns = this.serviceDetails.addOns,
        appointmentDate = this.appointmentDate,
        closedDate = this.serviceDetails.closedDate,
        contactedDate = this.serviceDetails.contactedDate,
        confirmationDate = this.serviceDetails.confirmationDate,
        createdDate = this.createdDate,
        dealer = this.serviceDetails.dealer,
        errorDate = this.serviceDetails.errorDate,
        kind = this.kind,
        mileage = this.mileage,
        resolution = this.resolution,
        selection = this.serviceDetails.selection,
        updateDate = this.updateDate
    )
}
