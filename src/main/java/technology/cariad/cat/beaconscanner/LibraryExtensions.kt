/*
 * Converts between the app's Beacon and AltBeacon types. A Beacon becomes a Region whose unique id
 * is the UUID-major-minor string and whose three identifiers match it exactly; toBeaconSignal
 * attaches a scan's rssi and txPower.
 */
package technology.cariad.cat.beaconscanner

import org.altbeacon.beacon.Identifier
import org.altbeacon.beacon.Region

internal fun Beacon.toIdString(): String =
    "${this.proximityUUID}-${this.major}-${this.minor}"

internal fun Beacon.toUuidIdentifier() =
    Identifier.fromUuid(this.proximityUUID)

internal fun Beacon.toMajorIdentifier() =
    Identifier.fromInt(this.major.toInt())

internal fun Beacon.toMinorIdentifier() =
    Identifier.fromInt(this.minor.toInt())

internal fun org.altbeacon.beacon.Beacon.toBeaconSignal(
    fwBeacon: Beacon
) = BeaconSignal(
    beacon = fwBeacon,
    rssi = this.rssi,
    txPower = this.txPower,
)

/**
 * Reads id1 as a UUID and id2 and id3 as ints narrowed by toUShort, which keeps the low 16 bits.
 */
internal fun Region.toBeacon() =
    Beacon(
        proximityUUID = this.id1.toUuid(),
        major = this.id2.toInt().toUShort(),
        minor = this.id3.toInt().toUShort(),
    )

internal fun Beacon.toRegion() =
    Region(
        toIdString(),
        toUuidIdentifier(),
        toMajorIdentifier(),
        toMinorIdentifier(),
    )
