/*
 * Pairs a beacon with one reading's rssi and txPower, and hand-writes the equals, hashCode and
 * toString that a data class would generate, so two readings are equal only when all three fields
 * match.
 */
package technology.cariad.cat.beaconscanner

class BeaconSignal(
    val beacon: Beacon,
    val rssi: Int,
    val txPower: Int,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BeaconSignal) return false

        if (beacon != other.beacon) return false
        if (rssi != other.rssi) return false
        if (txPower != other.txPower) return false

        return true
    }

    override fun hashCode(): Int {
        var result = beacon.hashCode()
        result = 31 * result + rssi
        result = 31 * result + txPower
        return result
    }

    override fun toString(): String {
        return "BeaconSignal(beacon=$beacon, rssi=$rssi, txPower=$txPower)"
    }
}
