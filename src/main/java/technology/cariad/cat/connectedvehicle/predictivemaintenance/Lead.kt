/*
 * Models one predictive-maintenance lead as a kotlinx.serialization tree: a dealer, a resolution
 * state, optional add-ons with requested dates, and an optional selection of extras, predictions
 * and warnings. Enum-like values are inline value classes that wrap the raw wire value, so any
 * string or number decodes, and the companion constants only name known values for comparison.
 * Timestamps use dedicated serializers: creationDate uses the UTC serializer, and the other dates
 * use PredictiveMaintenanceTimestampSerializer.
 */
package technology.cariad.cat.connectedvehicle.predictivemaintenance

import java.time.OffsetDateTime
import kotlin.jvm.JvmInline
import kotlinx.serialization.Serializable
import technology.cariad.cat.connectedvehicle.common.serializers.OffsetDateTimeUTCTimestampSerializer

/**
 * appointmentDate, addOns and selection are nullable but have no default, so under default Json
 * settings their keys must still be present, even if null.
 */
@Serializable
data class Lead(
    val addOns: AddOns?,
    @Serializable(with = PredictiveMaintenanceTimestampSerializer::class)
    val appointmentDate: OffsetDateTime?,
    @Serializable(with = OffsetDateTimeUTCTimestampSerializer::class)
    val creationDate: OffsetDateTime,
    val dealerDetail: DealerDetail,
    val leadId: String,
    val resolution: Resolution,
    val selection: Selection?,
) {

    /**
     * Every list defaults to empty, so a missing key decodes as an empty list and never as null.
     */
    @Serializable
    data class Selection(
        val extras: List<Extra> = emptyList(),
        val predictions: List<Prediction> = emptyList(),
        val warnings: List<Warning> = emptyList()
    ) {
        @Serializable
        data class Prediction(
            val modelId: Long,
            val modelName: String?,
        )

        @Serializable
        data class Extra(
            val notificationId: NotificationId,
            val text: String?,
        ) {
            /**
             * Serialized as the bare Long. The constants are known ids compared by rawValue.
             */
            @Serializable
            @JvmInline
            value class NotificationId(val rawValue: Long) {
                companion object {
                    val notificationId1000002 = NotificationId(1000002L)
                    val notificationId1000003 = NotificationId(1000003L)
                    val notificationId1000009 = NotificationId(1000009L)
                    val notificationId1000005 = NotificationId(1000005L)
                }
            }
        }

        /**
         * notificationId here is a plain Long?, so comparing it with Extra.NotificationId
         * constants needs wrapping or rawValue.
         */
        @Serializable
        data class Warning(
            val iconColor: IconColor?,
            val messageId: String?,
            val notificationId: Long?,
            val text: String?,
        ) {
            /**
             * Matching is exact and case-sensitive, so "white" is not equal to white.
             */
            @Serializable
            @JvmInline
            value class IconColor(val rawValue: String) {
                companion object {
                    val white = IconColor("White")
                    val yellow = IconColor("Yellow")
                    val red = IconColor("Red")
                }
            }
        }
    }

    /**
     * Unknown strings decode without error, so a when over these constants needs an else branch.
     */
    @Serializable
    @JvmInline
    value class Resolution(val rawValue: String) {
        companion object {
            val waitingForConfirmation = Resolution("WAITING_FOR_CONFIRMATION")
            val appointment = Resolution("APPOINTMENT")
            val confirmed = Resolution("CONFIRMED")
            val technicalError = Resolution("TECHNICAL_ERROR")
            val contacted = Resolution("CONTACTED")
            val timeout = Resolution("TIMEOUT")
            val accepted = Resolution("ACCEPTED")
            val rejected = Resolution("REJECTED")
        }
    }

    @Serializable
    data class DealerDetail(
        val id: String,
        val name: String,
    )

    /**
     * replacementMobility goes through its own serializer instead of the default Boolean encoding.
     */
    @Serializable
    data class AddOns(
        val additionalInfo: String?,
        @Serializable(with = PredictiveMaintenanceTimestampSerializer::class)
        val alternateDateTime: OffsetDateTime?,
        @Serializable(with = PredictiveMaintenanceTimestampSerializer::class)
        val desiredDateTime: OffsetDateTime?,
        @Serializable(with = PredictiveMaintenanceReplacementMobilitySerializer::class)
        val replacementMobility: Boolean?,
    )
}
