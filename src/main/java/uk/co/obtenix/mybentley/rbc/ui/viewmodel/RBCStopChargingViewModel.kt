/*
 * Stops charging remotely: it sets the inherited bindable to true, calls the remote battery charge
 * service, then passes the callback's error to completeRequest with false.
 */
package uk.co.obtenix.mybentley.rbc.ui.viewmodel

import technology.cariad.cat.utility.result.getErrorOrNull
import uk.co.obtenix.mybentley.rbc.data.RBCService
import uk.co.obtenix.mybentley.vehicle.services.DefaultServiceRequestSendingViewModel

class RBCStopChargingViewModel(service: RBCService) :
    DefaultServiceRequestSendingViewModel<RBCService>(service) {

    fun stopCharging() {
        loading.value = true

        service.remoteBatteryChargeService.stop { result ->
            completeRequest(result.getErrorOrNull(), false)
        }
    }
}
