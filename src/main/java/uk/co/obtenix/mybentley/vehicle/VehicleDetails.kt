/*
 * Groups a vehicle's main unit type and model with untyped lists of model codes and years.
 */
package uk.co.obtenix.mybentley.vehicle

import uk.co.obtenix.mybentley.config.BentleyModel

data class VehicleDetails(
    val unitType: MainUnitType,
    val model: BentleyModel,
    val modelCodes: List<*>,
    val modelYears: List<*>,
)
