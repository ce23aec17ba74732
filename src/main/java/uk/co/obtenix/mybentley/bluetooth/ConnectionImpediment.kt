/*
 * Gives the reasons a vehicle connection cannot proceed: Precondition holds the failed
 * precondition, and GenXVehicleMissing holds an optional BLEIdent error.
 */
package uk.co.obtenix.mybentley.bluetooth

import technology.cariad.cat.bleident.BLEIdent

sealed class ConnectionImpediment {
    data object AgreementNotGranted : ConnectionImpediment()
    class Precondition(val precondition: uk.co.obtenix.mybentley.bluetooth.Precondition) : ConnectionImpediment()
    class GenXVehicleMissing(
        val error: BLEIdent.Error?
    ) : ConnectionImpediment()
}
