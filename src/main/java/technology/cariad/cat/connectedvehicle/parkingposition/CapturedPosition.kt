/*
 * Holds a vehicle's coordinates read from the JSON keys lat and lon, plus an optional capture time
 * parsed through a UTC serializer and exposed as the Captured timestamp.
 */
package technology.cariad.cat.connectedvehicle.parkingposition

import java.time.OffsetDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import technology.cariad.cat.connectedvehicle.Captured
import technology.cariad.cat.connectedvehicle.common.serializers.OffsetDateTimeUTCSerializer

@Serializable
data class CapturedPosition(

    @SerialName("lat")
    val latitude: Double,

    @SerialName("lon")
    val longitude: Double,

    @Serializable(with = OffsetDateTimeUTCSerializer::class)
    override val carCapturedTimestamp: OffsetDateTime? = null,

) : Captured {

    /**
     * Null when the payload carried no timestamp.
     */
    override val capturedAt: OffsetDateTime?
        get() = carCapturedTimestamp

}
