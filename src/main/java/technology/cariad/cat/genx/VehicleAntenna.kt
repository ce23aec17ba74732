/*
 * Describes one vehicle antenna as contracts: a fixed identity with key material and beacon
 * numbers, plus flows reporting reachability, errors, information changes, incompatibilities and
 * found beacons. Outer and Inner add the transports each antenna kind can open, each returned as a
 * Result so that failure arrives as a value.
 */
package technology.cariad.cat.genx

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.Serializable
import technology.cariad.cat.beaconscanner.BeaconProximity
import technology.cariad.cat.genx.crypto.EdDSASigning
import technology.cariad.cat.genx.crypto.RemoteCredentials

/**
 * An antenna of a vehicle together with its information, reachability, errors and found beacons.
 */
interface VehicleAntenna {
    /**
     * Two identifiers are equal only when both vin and antenna match, because data class equality
     * compares every property.
     */
    @Serializable
    data class Identifier(
        val vin: String,
        val antenna: Antenna
    )

    @Serializable
    data class Information(
        val identifier: Identifier,
        val localKeyPair: EdDSASigning.KeyPair,
        val remoteCredentials: RemoteCredentials,
        val beaconMajor: UShort,
        val beaconMinor: UShort
    ) {
        /**
         * Wraps vin and antenna into an Identifier, so both constructors give equal objects for
         * the same values.
         */
        constructor(
            vin: String,
            antenna: Antenna,
            localKeyPair: EdDSASigning.KeyPair,
            remoteCredentials: RemoteCredentials,
            beaconMajor: UShort,
            beaconMinor: UShort
        ) : this(
            identifier = Identifier(vin = vin, antenna = antenna),
            localKeyPair = localKeyPair,
            remoteCredentials = remoteCredentials,
            beaconMajor = beaconMajor,
            beaconMinor = beaconMinor
        )
    }

    suspend fun getLamVersion(): Result<Int>

    val information: Information
    val reachability: StateFlow<Reachability>
    val encounteredError: Flow<Pair<TransportType, GenXError>>

    val informationUpdated: Flow<Information>

    val softwareStackIncompatibility: Flow<SoftwareStackIncompatibility>

    /**
     * As a set, each distinct beacon proximity is held once, and the StateFlow always exposes the
     * latest set.
     */
    val foundBeacons: StateFlow<Set<BeaconProximity>>


    /**
     * A VehicleAntenna that offers only a BLE transport.
     */
    interface Outer : VehicleAntenna {
        val isBluetoothEnabled: StateFlow<Boolean>
        suspend fun bleTransport(): Result<VehicleAntennaTransport>
    }

    /**
     * A VehicleAntenna that offers a BLE as well as a Wifi transport.
     */
    interface Inner : VehicleAntenna {
        val isWifiEnabled: StateFlow<Boolean>
        val isBluetoothEnabled: StateFlow<Boolean>

        suspend fun wifiTransport(): Result<VehicleAntennaTransport>
        suspend fun bleTransport(): Result<VehicleAntennaTransport>
    }
}
