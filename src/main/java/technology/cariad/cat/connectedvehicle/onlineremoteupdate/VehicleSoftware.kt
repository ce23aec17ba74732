/*
 * Models a vehicle's software-update state as a kotlinx.serialization payload: the current status,
 * the installed version, an optional available version with its release notes, a capture time and
 * an expected update duration. Fields with defaults may be absent from the input and then decode
 * as null. The release notes use ReleaseNotesSerializer, and their entries are polymorphic items,
 * some of which nest further items.
 */
package technology.cariad.cat.connectedvehicle.onlineremoteupdate

import java.time.OffsetDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import technology.cariad.cat.connectedvehicle.Captured
import technology.cariad.cat.connectedvehicle.common.serializers.OffsetDateTimeUTCSerializer

@Serializable
data class VehicleSoftware(
    val status: Status,
    val installedVersion: InstalledSoftwareVersion,
    val availableVersion: AvailableSoftwareVersion? = null,
    @Serializable(with = OffsetDateTimeUTCSerializer::class)
    override val carCapturedTimestamp: OffsetDateTime? = null,
    @SerialName("updateDuration_s")
    val updateDurationInSeconds: Int? = null
) : Captured {

    @Serializable
    data class InstalledSoftwareVersion(
        val versionNumber: String,
    )

    @Serializable
    data class AvailableSoftwareVersion(
        val releaseNotes: ReleaseNotes
    )

    /**
     * Wrapping a raw String means any status text decodes, even one not listed below; compare
     * against these constants rather than exhausting a when.
     */
    @Serializable
    @Suppress("unused")
    @JvmInline
    value class Status(val rawValue: String) {
        companion object {
            val UPDATE_SUCCESSFUL = Status("updateSuccessful")
            val PRE_UPDATE_AVAILABLE = Status("preUpdateAvailable")
            val UPDATE_AVAILABLE = Status("updateAvailable")
            val UPDATE_IN_PROGRESS = Status("updateInProgress")
            val UPDATE_FAILED = Status("updateFailed")
        }
    }

    /**
     * Decoding goes through ReleaseNotesSerializer, not the generated serializer.
     */
    @Serializable(with = ReleaseNotesSerializer::class)
    data class ReleaseNotes(
        val items: List<ReleaseNoteItem>
    ) {

        /**
         * Each subclass's SerialName is the type discriminator that picks the subclass when
         * decoding.
         */
        @Serializable
        sealed class ReleaseNoteItem {

            @Serializable
            @SerialName("qrcode")
            data class Qrcode(val href: String, val code: String) : ReleaseNoteItem()

            @Serializable
            @SerialName("list")
            data class ReleaseNoteList(val style: Style, val items: List<Text>) :
                ReleaseNoteItem() {

                @Serializable
                @Suppress("unused")
                @JvmInline
                value class Style(val rawValue: String) {
                    companion object {
                        val BULLET = Style("bullet")
                        val NUMBERED = Style("numbered")
                    }
                }
            }

            @Serializable
            @SerialName("subtitle")
            data class Subtitle(val text: String) : ReleaseNoteItem()

            @Serializable
            @SerialName("summary")
            data class Summary(val text: String) : ReleaseNoteItem()

            @Serializable
            @SerialName("teaser")
            data class Teaser(
                val imagePath: String? = null,
                val imageAlt: String? = null,
                val items: List<ReleaseNoteItem>
            ) : ReleaseNoteItem()

            @Serializable
            @SerialName("text")
            data class Text(val text: String) : ReleaseNoteItem()

            @Serializable
            @SerialName("title")
            data class Title(val text: String) : ReleaseNoteItem()
        }
    }

    /**
     * Satisfies Captured by exposing the car timestamp, null when it was not sent.
     */
    override val capturedAt: OffsetDateTime?
        get() = carCapturedTimestamp
}
