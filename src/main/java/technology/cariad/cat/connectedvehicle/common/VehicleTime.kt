/*
 * Wraps java.time times into VehicleTime variants, returning the concrete subtype rather than the
 * base type.
 */
package technology.cariad.cat.connectedvehicle.common

import java.time.LocalTime
import java.time.OffsetTime

fun LocalTime.toLocalVehicleTime(): VehicleTime.Local {
    return VehicleTime.Local(this)
}

fun OffsetTime.toUtcVehicleTime(): VehicleTime.UTC {
    return VehicleTime.UTC(this)
}
