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
        bindable.value = true

        service.getClimatisationService().stopClimatisation {
            completeRequest(it, raiseNotification = false)
        }
    }
}
