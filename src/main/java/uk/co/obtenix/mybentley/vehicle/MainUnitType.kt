/*
 * The generation of a vehicle's main unit (head unit), which decides how the primary user is
 * nominated in the car. from looks the vehicle up in MainUnitSupport by model or model code and
 * model year; a known vehicle that the table does not list has the older MIB2, and a vehicle with
 * neither model nor model code gives null.
 */
package uk.co.obtenix.mybentley.vehicle

import uk.co.obtenix.mybentley.config.BentleyModel

enum class MainUnitType {
    MIB2, MIB2New, MIB3;

    companion object {
        fun from(model: BentleyModel?, modelCode: String?, modelYear: String?): MainUnitType? =
            MainUnitSupport.vehicleDetails.firstOrNull {
                (it.model == model || modelCode in it.modelCodes) && modelYear in it.modelYears
            }?.unitType ?: MIB2.takeIf { model != null || modelCode != null }
    }
}
