/*
 * The category of a vehicle registered for tracking. Each constant is sent and read under its own name.
 */
package de.ixmevex.bentleyconnector.vehicletracking

import kotlinx.serialization.Serializable

@Serializable
enum class VehicleCategoryType {
    CAR, TRUCK, MOTORCYCLE;

    fun jsonValue(): String = name
}
