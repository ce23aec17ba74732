/*
 * Marks which vehicles a refresh matters to: none, all, or one VIN.
 */
package uk.co.obtenix.mybentley.util.loadables

sealed class AffectedVehicle {
    object None : AffectedVehicle()
    object All : AffectedVehicle()
    class Vin(val vin: String) : AffectedVehicle()
}
