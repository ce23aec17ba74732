/*
 * Stops charging remotely: it sets the inherited bindable to true, calls the remote battery charge
 * service, then passes the callback's error to completeRequest with false.
 */
package uk.co.obtenix.mybentley.rbc.ui.viewmodel

import uk.co.obtenix.mybentley.rbc.data.RBCService
import uk.co.obtenix.mybentley.vehicle.services.DefaultServiceRequestSendingViewModel

class RBCStopChargingViewModel(service: RBCService) :
    DefaultServiceRequestSendingViewModel<RBCService>(service) {

    fun stopCharging() {
        bindable.value = true

        service.remoteBatteryChargeService.stopCharging { error ->
            completeRequest(error, false)
        }
    }
}
