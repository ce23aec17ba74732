/*
 * Models legacy stored pairings as a sealed type with two variants, Offline and Online. Each
 * variant carries a VIN, optional inner and outer antenna credentials and a beacon major/minor
 * pair, and can turn itself into a Beacon under the shared legacy UUID.
 */
package technology.cariad.cat.car2phone.pairing

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import technology.cariad.cat.beaconscanner.Beacon
import technology.cariad.cat.genx.VehicleManager
import technology.cariad.cat.genx.crypto.RemoteCredentials

/**
 * A pairing stored in the legacy format.
 */
@Deprecated("Legacy pairing format")
@Serializable
sealed interface PairingV0 {
    /**
     * Either credential may be null, and nothing here requires both antennas to be present.
     */
    val outerAntennaCredentials: RemoteCredentials?
    val innerAntennaCredentials: RemoteCredentials?

    fun toBeacon(): Beacon

    // Serial name kept from the former Pairing type so stored pairings still decode
    @Deprecated("Legacy pairing format")
    @Serializable
    @SerialName("technology.cariad.cat.car2phone.pairing.Pairing.Offline")
    data class Offline(
        val vin: String,
        override val innerAntennaCredentials: RemoteCredentials?,
        override val outerAntennaCredentials: RemoteCredentials?,
        val major: UShort,
        val minor: UShort,
    ) : PairingV0 {
        // Pairs the fixed VehicleManager.legacyBeaconUUID with this pairing's major and minor, so
        // two pairings differ as beacons only by those two numbers.
        override fun toBeacon(): Beacon = Beacon(
            VehicleManager.legacyBeaconUUID,
            major,
            minor,
        )
    }

    /**
     * Holds the same fields as Offline, so only the variant and its serial name tell the two apart
     * when decoding.
     */
    @Deprecated("Legacy pairing format")
    @Serializable
    @SerialName("technology.cariad.cat.car2phone.pairing.Pairing.Online")
    data class Online(
        val vin: String,
        override val innerAntennaCredentials: RemoteCredentials?,
        override val outerAntennaCredentials: RemoteCredentials?,
        val major: UShort,
        val minor: UShort
    ) : PairingV0 {
        override fun toBeacon(): Beacon = Beacon(
            VehicleManager.legacyBeaconUUID,
            major,
            minor,
        )
    }
}
