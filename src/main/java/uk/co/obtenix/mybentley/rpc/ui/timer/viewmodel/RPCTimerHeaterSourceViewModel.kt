/*
 * Answers the heater-source view model's availability question for the RPC service: a heater
 * source counts as available only when the climatisation service lists its climatisation
 * counterpart among its supported sources.
 */
package uk.co.obtenix.mybentley.rpc.ui.timer.viewmodel

import uk.co.obtenix.mybentley.rdt.ui.viewmodel.HeaterSource
import uk.co.obtenix.mybentley.rdt.ui.viewmodel.RDTHeaterSourceViewModel
import uk.co.obtenix.mybentley.rpc.data.RPCService

class RPCTimerHeaterSourceViewModel(
    service: RPCService,
    heaterSource: HeaterSource,
    heaterSourceSelectionAllowed: Boolean
) : RDTHeaterSourceViewModel<RPCService>(service, heaterSource, heaterSourceSelectionAllowed) {

    override fun isSourceAvailable(heaterSource: HeaterSource): Boolean {
        return climateService.climatisationService.heaterSources?.contains(HeaterSource.toTechnology(heaterSource)) ?: false
    }
}
