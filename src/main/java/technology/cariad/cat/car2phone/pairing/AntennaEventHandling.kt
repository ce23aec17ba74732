/*
 * Maps vehicle antenna events onto the pairing manager. An added antenna always stores an offline
 * pairing. An updated antenna stores one only when a matching pairing already exists. A removed
 * antenna drops the QR code pairing for the vehicle. Verbose log text is built lazily by the
 * private describe helpers.
 */
package technology.cariad.cat.car2phone.pairing

import technology.cariad.cat.genx.Antenna
import technology.cariad.cat.genx.Vehicle
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse

internal suspend fun handleAntennaEvent(
    antennaEvent: Vehicle.AntennaEvent,
    currentPairings: Set<Pairing>,
    manager: PairingManagerImpl,
    vehicle: Vehicle,
) {
    when (antennaEvent) {
        is Vehicle.AntennaEvent.AntennaUpdated -> {
            val vin = antennaEvent.information.identifier.vin
            val remoteCredentials = antennaEvent.information.remoteCredentials
            val beaconMajor = antennaEvent.information.beaconMajor
            val beaconMinor = antennaEvent.information.beaconMinor
            // An update is accepted only if some current pairing has the same vin and already
            // holds the event's antenna. For example, a pairing with only inner information
            // receiving an OUTER update takes the else branch and is only logged.
            if (currentPairings.any { it.vin == vin && it.hasAntenna(antennaEvent.antenna) }) {
                LCCLog.log(
                    LogMessage(
                        "Car2PhonePairing",
                        LogLevel.Verbose,
                        { describeUpdatedAntenna(antennaEvent) },
                        null,
                        manager.correctedClassFromThisDoNotUse(),
                        Thread.currentThread().name,
                    )
                )
                // The replacement is built as an offline pairing from the event's credentials and
                // beacon major and minor values, on the side of the event's antenna.
                val pairing: Pairing = offlinePairing(
                    antenna = antennaEvent.antenna,
                    vin = vin,
                    antennaInformation = Pairing.AntennaInformation(
                        remoteCredentials = remoteCredentials,
                        beaconMajor = beaconMajor,
                        beaconMinor = beaconMinor
                    )
                )
                manager.addOrUpdateLocalPairing(newPairing = pairing)
            } else {
                LCCLog.log(
                    LogMessage(
                        "Car2PhonePairing",
                        LogLevel.Verbose,
                        { describeInvalidUpdate(antennaEvent) },
                        null,
                        manager.correctedClassFromThisDoNotUse(),
                        Thread.currentThread().name,
                    )
                )
            }
        }
        is Vehicle.AntennaEvent.AntennaAdded -> {
            // Unlike an update, an added antenna is not checked against currentPairings before it
            // is stored.
            LCCLog.log(
                LogMessage(
                    "Car2PhonePairing",
                    LogLevel.Verbose,
                    { describeAddedAntenna(antennaEvent) },
                    null,
                    manager.correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name,
                )
            )
            val pairing: Pairing = offlinePairing(
                antenna = antennaEvent.antenna,
                vin = antennaEvent.information.identifier.vin,
                antennaInformation = Pairing.AntennaInformation(
                    remoteCredentials = antennaEvent.information.remoteCredentials,
                    beaconMajor = antennaEvent.information.beaconMajor,
                    beaconMinor = antennaEvent.information.beaconMinor
                )
            )
            manager.addOrUpdateLocalPairing(newPairing = pairing)
        }
        is Vehicle.AntennaEvent.AntennaRemoved -> {
            // Removal takes the vin from the vehicle argument, not from the event.
            manager.removeQRCodePairing(vin = vehicle.vin, antenna = antennaEvent.antenna)
        }
    }
}

/**
 * An offline pairing that holds antennaInformation on the side of the given antenna.
 */
private fun offlinePairing(
    antenna: Antenna,
    vin: String,
    antennaInformation: Pairing.AntennaInformation,
): Pairing = when (antenna) {
    Antenna.INNER -> Pairing.Offline.ofInner(vin = vin, antennaInformation = antennaInformation)
    Antenna.OUTER -> Pairing.Offline.ofOuter(vin = vin, antennaInformation = antennaInformation)
}

/**
 * The cast holds because this helper is only called from the AntennaUpdated branch. Any other
 * subtype would throw ClassCastException.
 */
private fun describeUpdatedAntenna(
    antennaEvent: Vehicle.AntennaEvent,
) = "updateRegisteredPairings(): Update offline pairing with ${
    (antennaEvent as Vehicle.AntennaEvent.AntennaUpdated).information}"

/**
 * The whole event is printed through its string form, so no cast is needed here.
 */
private fun describeInvalidUpdate(
    antennaEvent: Vehicle.AntennaEvent,
) = "updateRegisteredPairings(): Cannot update a Pairing for ${antennaEvent} " +
        "if the Pairing was not offline paired before"

/**
 * Like describeUpdatedAntenna, this relies on its caller: it is only called from the AntennaAdded
 * branch, and another subtype would fail the cast.
 */
private fun describeAddedAntenna(
    antennaEvent: Vehicle.AntennaEvent,
) = "updateRegisteredPairings(): Add a new Pairing for ${
    (antennaEvent as Vehicle.AntennaEvent.AntennaAdded).information}"
