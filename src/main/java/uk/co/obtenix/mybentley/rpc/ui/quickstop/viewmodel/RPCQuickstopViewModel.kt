/*
 * Stops climatisation through the RPC service. startRequest raises the loading flag, then passes
 * the service callback's result to completeRequest without raising a notification.
 */
package uk.co.obtenix.mybentley.rpc.ui.quickstop.viewmodel

import uk.co.obtenix.mybentley.rpc.data.RPCService
import uk.co.obtenix.mybentley.vehicle.services.DefaultServiceRequestSendingViewModel

class RPCQuickstopViewModel(service: RPCService) :
    DefaultServiceRequestSendingViewModel<RPCService>(service) {

    fun startRequest() {
        loading.value = true

        service.climatisationService.stopClimatisation {
            completeRequest(it, errorWasStillHandled = false)
        }
    }
}
