/*
 * Converts between pairing records and the vehicle-side key exchange and vehicle information
 * types. A key exchange result becomes a one-antenna offline pairing through toPairing. mergeByVin
 * then folds pairings that share a VIN into one pairing that can carry both antennas.
 * toVehicleInformation expands a pairing back into per-antenna vehicle information, and every
 * antenna gets the same key pair.
 */
package technology.cariad.cat.car2phone.pairing

import technology.cariad.cat.genx.Antenna
import technology.cariad.cat.genx.KeyExchangeInformation
import technology.cariad.cat.genx.Vehicle
import technology.cariad.cat.genx.VehicleAntenna
import technology.cariad.cat.genx.crypto.EdDSASigning
import technology.cariad.cat.genx.remoteCredentials
import technology.cariad.cat.lcclog.logWarn

/**
 * groupBy keeps the order in which each VIN first appears. For example, an inner-only pairing
 * followed by an outer-only pairing for the same VIN becomes one pairing with both antennas. Every
 * field other than the antennas comes from the first pairing of the group, because each step
 * copies the accumulator.
 */
internal fun Iterable<Pairing>.mergeByVin(): Iterable<Pairing> {
    return groupBy { it.vin }.map { (vin, pairings) ->
        val first: Pairing = pairings.first()

        // A single pairing is returned as is, without going through the fold.
        if (pairings.size == 1) {
            first
        } else {
            // Later pairings win; missing antenna information is taken from the accumulated pairing.
            pairings.fold(first) { acc: Pairing, pairing: Pairing ->
                if (pairing.innerAntennaInformation != null &&
                    acc.innerAntennaInformation != null &&
                    pairing.innerAntennaInformation != acc.innerAntennaInformation
                ) {
                    // The warning is the only effect. The later pairing's antenna information
                    // still replaces the earlier one below.
                    logWarn("Car2PhonePairing") { acc.innerAntennaMismatchMessage(pairing) }
                }

                if (pairing.outerAntennaInformation != null &&
                    acc.outerAntennaInformation != null &&
                    pairing.outerAntennaInformation != acc.outerAntennaInformation
                ) {
                    logWarn("Car2PhonePairing") { acc.outerAntennaMismatchMessage(pairing) }
                }

                // A null antenna in a later pairing keeps the accumulated value, so a later
                // pairing can never remove antenna information that is already known.
                acc.copy(
                    vin = vin,
                    innerAntennaInformation = pairing.innerAntennaInformation
                        ?: acc.innerAntennaInformation,
                    outerAntennaInformation = pairing.outerAntennaInformation
                        ?: acc.outerAntennaInformation
                )
            }
        }
    }
}

private fun Pairing.innerAntennaMismatchMessage(pairing: Pairing) =
    "groupByVinAndTypeAndMergeIfPossible(): Two pairings are merged which have " +
            "different AntennaInformation for inner Antenna. Merge strategy will make use of the " +
            "second. first = $innerAntennaInformation, second = ${pairing.innerAntennaInformation}"

private fun Pairing.outerAntennaMismatchMessage(pairing: Pairing) =
    "groupByVinAndTypeAndMergeIfPossible(): Two pairings are merged which have " +
            "different AntennaInformation for outer Antenna. Merge strategy will make use of the " +
            "second. first = $outerAntennaInformation, second = ${pairing.outerAntennaInformation}"

internal fun KeyExchangeInformation.toPairing(): Pairing {
    // Both branches build the same AntennaInformation from the credentials and the beacon major
    // and minor. The antenna in the exchange's identifier only decides whether it is placed as the
    // inner or the outer side.
    return when (vehicleAntennaIdentifier.antenna) {
        Antenna.OUTER ->
            Pairing.Offline.ofOuter(
                vin = vin,
                antennaInformation = Pairing.AntennaInformation(
                    remoteCredentials = remoteCredentials,
                    beaconMajor = major,
                    beaconMinor = minor
                )
            )

        Antenna.INNER ->
            Pairing.Offline.ofInner(
                vin = vin,
                antennaInformation = Pairing.AntennaInformation(
                    remoteCredentials = remoteCredentials,
                    beaconMajor = major,
                    beaconMinor = minor
                )
            )
    }
}

/**
 * The identifier is built from the vin and antenna that the caller passes in, because
 * AntennaInformation holds neither.
 */
internal fun Pairing.AntennaInformation.toVehicleAntennaInformation(
    vin: String,
    antenna: Antenna,
    keyPair: EdDSASigning.KeyPair
): VehicleAntenna.Information {
    return VehicleAntenna.Information(
        identifier = VehicleAntenna.Identifier(
            vin = vin,
            antenna = antenna
        ),
        localKeyPair = keyPair,
        remoteCredentials = remoteCredentials,
        beaconMajor = beaconMajor,
        beaconMinor = beaconMinor
    )
}

/**
 * One key pair is used for both antennas. A side with no antenna information stays null rather
 * than being filled.
 */
internal fun Pairing.toVehicleInformation(pairingKeyPair: EdDSASigning.KeyPair): Vehicle.Information {
    return Vehicle.Information(
        vin = vin,
        innerAntennaInformation = innerAntennaInformation?.toVehicleAntennaInformation(
            vin = vin,
            antenna = Antenna.INNER,
            keyPair = pairingKeyPair
        ),
        outerAntennaInformation = outerAntennaInformation?.toVehicleAntennaInformation(
            vin = vin,
            antenna = Antenna.OUTER,
            keyPair = pairingKeyPair
        )
    )
}
