/*
 * Describes one vehicle antenna as contracts: a fixed identity with key material and beacon
 * numbers, plus flows reporting reachability, errors, information changes, incompatibilities and
 * found beacons. Outer and Inner add the transports each antenna kind can open, each returned as a
 * Result so that failure arrives as a value.
 */
/*
 * Derives proximity flows for single beacon types from the antenna's foundBeacons list. Each one
 * picks the first entry whose proximity is not Unknown and whose UUID matches a constant in
 * VehicleManager. The standard and legacy flows are then merged so that a standard match wins.
 * Because combine collects both inputs, the merged flow subscribes to foundBeacons twice. The last
 * three properties only read fields from information.identifier.
 */
package technology.cariad.cat.genx

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.mapLatest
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

/**
 * [Flow] that will emit the [BeaconProximity] of the Standard Beacon if [foundStandardBeacon] emits one,
 * else the [BeaconProximity] of the Legacy Beacon from [foundLegacyBeacon]. Standard Beacons take
 * preference over Legacy Beacons.
 *
 * [Flow] will emit `null` values if neither of the required Beacon UUIDs are detected. The
 * [Flow] is derived from the [VehicleAntenna.foundBeacons] [Flow].
 */
val VehicleAntenna.foundStandardOrLegacyBeacon: Flow<BeaconProximity?>
    get() = foundLegacyBeacon.combine(foundStandardBeacon) {
            // Combine waits until both flows have emitted once. After that, each new value from
            // either flow is paired with the latest value of the other. Legacy comes first here
            // because foundLegacyBeacon is the receiver.
            legacyBeaconProximity: BeaconProximity?,
            standardBeaconProximity: BeaconProximity? ->
        when {
            // If both beacons are seen, the standard one is used. If only legacy is seen, legacy
            // is used. If neither is seen, the result is null.
            standardBeaconProximity != null -> standardBeaconProximity
            else -> legacyBeaconProximity
        }
    }

/**
 * [Flow] that will emit a [BeaconProximity] if a new Standard Beacon is detected. Will emit `null`
 * values when the Standard Beacon is not found. The [Flow] is derived from the [VehicleAntenna.foundBeacons] [Flow].
 */
@ExperimentalCoroutinesApi
val VehicleAntenna.foundStandardBeacon: Flow<BeaconProximity?>
    get() = foundBeacons.mapLatest {
        // When a new list arrives, mapLatest drops the unfinished mapping of the old list. An
        // empty list, or one with no match, emits null instead of being skipped. If the UUID
        // appears more than once, only the first entry counts.
        it.firstOrNull {
            // An entry with Unknown proximity is ignored even when its UUID matches.
            it !is BeaconProximity.Unknown && it.beacon.proximityUUID == VehicleManager.standardBeaconUUID
        }
    }

/**
 * [Flow] that will emit a [BeaconProximity] if a new Legacy Beacon is detected. Will emit `null`
 * values when the Legacy Beacon is not found. The [Flow] is derived from the [VehicleAntenna.foundBeacons] [Flow].
 */
@ExperimentalCoroutinesApi
val VehicleAntenna.foundLegacyBeacon: Flow<BeaconProximity?>
    get() = foundBeacons.mapLatest {
        // Uses the same selection rule, matched against legacyBeaconUUID.
        it.firstOrNull {
            it !is BeaconProximity.Unknown && it.beacon.proximityUUID == VehicleManager.legacyBeaconUUID
        }
    }

/**
 * [Flow] that will emit a [BeaconProximity] if a new Alert Beacon is detected. Will emit `null`
 * values when the Alert Beacon is not found. The [Flow] is derived from the [VehicleAntenna.foundBeacons] [Flow].
 */
@ExperimentalCoroutinesApi
val VehicleAntenna.foundAlertBeacon: Flow<BeaconProximity?>
    get() = foundBeacons.mapLatest {
        // Uses the same selection rule, matched against alertBeaconUUID.
        it.firstOrNull {
            it !is BeaconProximity.Unknown && it.beacon.proximityUUID == VehicleManager.alertBeaconUUID
        }
    }

/**
 * [Flow] that will emit a [BeaconProximity] if a new Pairing Beacon is detected. Will emit `null`
 * values when the Pairing Beacon is not found. The [Flow] is derived from the [VehicleAntenna.foundBeacons] [Flow].
 */
@ExperimentalCoroutinesApi
val VehicleAntenna.foundPairingBeacon: Flow<BeaconProximity?>
    get() = foundBeacons.mapLatest {
        // Uses the same selection rule, matched against pairingBeaconUUID.
        it.firstOrNull {
            it !is BeaconProximity.Unknown && it.beacon.proximityUUID == VehicleManager.pairingBeaconUUID
        }
    }

/**
 * Will return the [VehicleAntenna.Identifier] from the [VehicleAntenna.information] [VehicleAntenna.Information].
 */
val VehicleAntenna.identifier: VehicleAntenna.Identifier
    get() = information.identifier

/**
 * Will return the VIN [String] from the [VehicleAntenna.information] [VehicleAntenna].
 */
val VehicleAntenna.vin: String
    get() = information.identifier.vin

/**
 * Will return the [Antenna] from the [VehicleAntenna.identifier] [VehicleAntenna.Identifier].
 */
val VehicleAntenna.antenna: Antenna
    get() = information.identifier.antenna
