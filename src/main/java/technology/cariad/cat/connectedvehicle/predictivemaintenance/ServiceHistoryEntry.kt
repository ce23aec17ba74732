/*
 * Describes one service lead from a vehicle's service history as a kotlinx.serialization model,
 * decoded as a tree: the entry holds an optional Dealer, which holds an optional Address, which
 * holds the required Coordinates. Only id, createdDate and kind are required. The other fields are
 * nullable, so a lead missing them still decodes. createdDate goes through the UTC timestamp
 * serializer, while every optional date uses PredictiveMaintenanceTimestampSerializer. Mileage is
 * decoded as a kilometre distance. Two JSON keys differ from the property names: "dealerId" fills
 * Dealer.id, and "gps_coordination" fills Address.coordinates, so renaming those properties does
 * not change the wire format.
 */
package technology.cariad.cat.connectedvehicle.predictivemaintenance

import java.time.OffsetDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.jvm.JvmInline
import technology.cariad.cat.connectedvehicle.common.serializers.DistanceMeasurementKmSerializer
import technology.cariad.cat.connectedvehicle.common.serializers.OffsetDateTimeUTCTimestampSerializer
import technology.cariad.cat.utility.measurement.DistanceMeasurement

/**
 * Service history lead.
 *
 * @property id The unique identifier.
 * @property acceptedDate The lead accepted timestamp (if available).
 * @property addOns The lead add-ons.
 * @property appointmentDate The lead appointment timestamp (if available).
 * @property closedDate The lead closed timestamp (if available).
 * @property contactedDate The lead contacted timestamp (if available).
 * @property confirmationDate The lead confirmation timestamp (if available).
 * @property createdDate The lead created timestamp.
 * @property dealer Dealer detail (if selected).
 * @property errorDate Lead error timestamp (if available).
 * @property kind The lead kind.
 * @property mileage The vehicle mileage at lead creation.
 * @property resolution The lead resolution state.
 * @property selection The selection details related to the lead.
 * @property updateDate The lead update timestamp.
 */
@Serializable
data class ServiceHistoryEntry(
    val id: String,
    @Serializable(PredictiveMaintenanceTimestampSerializer::class)
    val acceptedDate: OffsetDateTime?,
    val addOns: Lead.AddOns?,
    @Serializable(PredictiveMaintenanceTimestampSerializer::class)
    val appointmentDate: OffsetDateTime?,
    @Serializable(PredictiveMaintenanceTimestampSerializer::class)
    val closedDate: OffsetDateTime?,
    @Serializable(PredictiveMaintenanceTimestampSerializer::class)
    val contactedDate: OffsetDateTime?,
    @Serializable(PredictiveMaintenanceTimestampSerializer::class)
    val confirmationDate: OffsetDateTime?,
    @Serializable(OffsetDateTimeUTCTimestampSerializer::class)
    val createdDate: OffsetDateTime,
    val dealer: Dealer?,
    @Serializable(PredictiveMaintenanceTimestampSerializer::class)
    val errorDate: OffsetDateTime?,
    val kind: Kind,
    @Serializable(DistanceMeasurementKmSerializer::class)
    val mileage: DistanceMeasurement?,
    val resolution: Lead.Resolution?,
    val selection: Lead.Selection?,
    @Serializable(PredictiveMaintenanceTimestampSerializer::class)
    val updateDate: OffsetDateTime?
) {
    /**
     * Dealer information.
     *
     * @property id The dealer identifier.
     * @property address The dealer address.
     * @property email The dealer email address.
     * @property name The dealer name.
     * @property phone The dealer phone number.
     * @property language The dealer language.
     */
    @Serializable
    data class Dealer(
        @SerialName("dealerId") val id: String,
        val name: String,
        val phone: String,
        val email: String,
        val language: String,
        val address: Address?
    ) {
        /**
         * Dealer address.
         *
         * @property city The address city.
         * @property country The address country.
         * @property coordinates The coordinates.
         * @property state The address state.
         * @property street The address street.
         * @property zip The address zip code.
         */
        @Serializable
        data class Address(
            val city: String,
            val country: String,
            @SerialName("gps_coordination") val coordinates: Coordinates,
            val state: String?,
            val street: String,
            val zip: String
        )

        /**
         * Coordinates.
         *
         * @property latitude The latitude value.
         * @property longitude The longitude value.
         */
        @Serializable
        data class Coordinates(
            val latitude: Double,
            val longitude: Double
        )
    }

    /**
     * Service history entry kind.
     *
     * @property rawValue The raw value.
     */
    @Serializable
    @JvmInline
    value class Kind(val rawValue: String) {
        /**
         * Kind is a serializable inline value class, so it is encoded as its bare string, and any
         * string in the payload decodes into a Kind, not just the three below. These constants are
         * the known values to compare against. Two Kind instances are equal when their rawValue
         * strings match exactly, so a payload "INSPECTION" equals inspection, while a different
         * case or an unknown string such as "OTHER" matches none of them. Code that branches on
         * kind therefore needs a fallback branch for unrecognised values instead of assuming only
         * these three can occur.
         */
        companion object {
            /**
             * Automatic service request kind.
             */
            val autoServiceRequest = Kind("AUTO_SERVICE_REQUEST")

            /**
             * Inspection kind.
             */
            val inspection = Kind("INSPECTION")

            /**
             * Manual callback request kind.
             */
            val manualCallbackRequest = Kind("MANUAL_CALLBACK_REQUEST")
        }
    }
}
