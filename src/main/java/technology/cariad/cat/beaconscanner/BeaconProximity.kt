/*
 * Tags a Beacon with one of four proximity classes, each a data class whose equality includes the
 * beacon.
 */
package technology.cariad.cat.beaconscanner

sealed class BeaconProximity(open val beacon: Beacon) {
    data class Far(override val beacon: Beacon) : BeaconProximity(beacon)
    data class Near(override val beacon: Beacon) : BeaconProximity(beacon)
    data class Immediate(override val beacon: Beacon) : BeaconProximity(beacon)
    data class Unknown(override val beacon: Beacon) : BeaconProximity(beacon)
}
