/*
 * Checks whether a provider currently holds a pairing for a given vin that carries a given
 * antenna.
 */
package technology.cariad.cat.car2phone.pairing

import technology.cariad.cat.genx.Antenna

/**
 * Reads pairings.value once at call time. An empty set gives false.
 */
internal fun PairingManager.PairingProvider.hasAntennaPairing(vin: String, antenna: Antenna) : Boolean {
    return pairings.value.any { it: Pairing -> it.vin == vin && it.hasAntenna(antenna) }
}
