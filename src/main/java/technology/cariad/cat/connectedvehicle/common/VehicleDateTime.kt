/*
 * Extension helpers that wrap java.time date-times into the matching VehicleDateTime variant, used
 * by the timer decoders.
 */
package technology.cariad.cat.connectedvehicle.common

import java.time.LocalDateTime
import java.time.OffsetDateTime

fun LocalDateTime.toLocalVehicleDateTime(): VehicleDateTime {
    return VehicleDateTime.Local(this)
}

fun OffsetDateTime.toUtcVehicleDateTime(): VehicleDateTime {
    return VehicleDateTime.UTC(this)
}
