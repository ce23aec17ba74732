/*
 * The body style of a vehicle registered for tracking. Each constant is sent and read under its own name.
 */
package de.ixmevex.bentleyconnector.vehicletracking

import kotlinx.serialization.Serializable

@Serializable
enum class VehicleBodyType {
    PICKUP, SUV, COUPE, WAGON, CABRIO;

    fun jsonValue(): String = name
}
