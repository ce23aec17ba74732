/*
 * Display row for one vehicle, whose BLE state is null when the service has none.
 */
package uk.co.obtenix.mybentley.gem.testing.bleidentification

import technology.cariad.cat.bleident.BLEInformationState

data class VehicleInformation(
    val name: String,
    val vin: String?,
    val bleInformationState: BLEInformationState?
)
