/*
 * A time of day as the vehicle reports it, either local to the vehicle or in UTC, and the helpers
 * that wrap java.time times into these variants, returning the concrete subtype rather than the
 * base type.
 */
package technology.cariad.cat.connectedvehicle.common

import java.time.LocalTime
import java.time.OffsetTime

/**
 * A time of day, local to the vehicle or with a UTC offset.
 */
sealed class VehicleTime {
    data class Local(val time: LocalTime) : VehicleTime()
    data class UTC(val time: OffsetTime) : VehicleTime()
}

fun LocalTime.toLocalVehicleTime(): VehicleTime.Local {
    return VehicleTime.Local(this)
}

fun OffsetTime.toUtcVehicleTime(): VehicleTime.UTC {
    return VehicleTime.UTC(this)
}
