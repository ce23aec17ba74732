/*
 * Sends a start-charging request through the RBC service and hands the outcome to the base class.
 */
package uk.co.obtenix.mybentley.rbc.ui.viewmodel

import technology.cariad.cat.utility.result.getErrorOrNull
import uk.co.obtenix.mybentley.rbc.data.RBCService
import uk.co.obtenix.mybentley.vehicle.services.DefaultServiceRequestSendingViewModel

class RBCStartChargingViewModel(service: RBCService) :
    DefaultServiceRequestSendingViewModel<RBCService>(service) {

    fun startCharging() {
        loading.value = true

        // The callback's error goes to completeRequest with false.
        service.remoteBatteryChargeService
            .start { result -> completeRequest(result.getErrorOrNull(), false) }
    }
}
