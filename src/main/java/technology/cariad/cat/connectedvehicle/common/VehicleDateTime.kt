/*
 * A date and time as the vehicle reports it, local to the vehicle or in UTC, and extension helpers that wrap java.time date-times into the matching VehicleDateTime variant, used
 * by the timer decoders.
 */
package technology.cariad.cat.connectedvehicle.common

import java.time.LocalDateTime
import java.time.OffsetDateTime

/**
 * A date and time, local to the vehicle or with a UTC offset.
 */
sealed class VehicleDateTime {
    data class Local(val dateTime: LocalDateTime) : VehicleDateTime()
    data class UTC(val dateTime: OffsetDateTime) : VehicleDateTime()
}

fun LocalDateTime.toLocalVehicleDateTime(): VehicleDateTime {
    return VehicleDateTime.Local(this)
}

fun OffsetDateTime.toUtcVehicleDateTime(): VehicleDateTime {
    return VehicleDateTime.UTC(this)
}
