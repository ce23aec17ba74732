/*
 * The category of a vehicle: its model together with its model year. matches tells whether the
 * main-unit table (MainUnitSupport) lists the given model for the given model year, so that the
 * model catalogue can prefer the entry that fits a vehicle's year.
 */
package uk.co.obtenix.mybentley.vehicle

import uk.co.obtenix.mybentley.config.BentleyModel

object VehicleCategory {
    fun matches(modelYear: String?, model: BentleyModel?): Boolean =
        MainUnitSupport.vehicleDetails.any { it.model == model && modelYear in it.modelYears }
}
