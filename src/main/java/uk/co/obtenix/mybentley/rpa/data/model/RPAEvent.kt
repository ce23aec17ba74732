/*
 * Background intents, keyed by VIN, that switch a vehicle's park-assist notification on or off.
 */
package uk.co.obtenix.mybentley.rpa.data.model

import uk.co.obtenix.mybentley.common.domain.BackgroundIntent

sealed class RPAEvent(
    val vin: String,
) : BackgroundIntent {

    class VehicleReadyToPark(vin: String) : RPAEvent(vin)
    class VehicleNoLongerReadyToPark(vin: String) : RPAEvent(vin)
}
