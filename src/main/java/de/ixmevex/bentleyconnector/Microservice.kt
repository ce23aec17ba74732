/*
 * Wraps a microservice name; as a data class, instances with equal rawValue are equal and work as
 * map keys.
 */
package de.ixmevex.bentleyconnector

data class Microservice(val rawValue: String) {
    companion object {
        val vehicleTracking = Microservice("vehicleTrackingService")
        val primaryUserNomination = Microservice("primaryUserNominationService")
        val spinFlagController = Microservice("spinFlagControllerService")
    }
}
