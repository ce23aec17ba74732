/*
 * The window heating section of a vehicle status: the heating state of each window, with the time
 * the car captured it.
 */
package technology.cariad.cat.connectedvehicle.climatisation

import java.time.OffsetDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import technology.cariad.cat.connectedvehicle.Captured
import technology.cariad.cat.connectedvehicle.common.serializers.OffsetDateTimeUTCSerializer

@Serializable
data class WindowHeatingStatus(
    @Serializable(with = OffsetDateTimeUTCSerializer::class)
    override val carCapturedTimestamp: OffsetDateTime? = null,
    @SerialName("windowHeatingStatus")
    val windowHeatingStates: List<WindowHeatingState> = emptyList(),
) : Captured

/**
 * The heating state of one window, e.g. "front" and "on".
 */
@Serializable
data class WindowHeatingState(
    val windowLocation: String,
    val windowHeatingState: String
)
