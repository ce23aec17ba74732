/*
 * Supplies the RPC-specific availability check for each heater source, while the selection state
 * and the rest of the behaviour stay in RDTHeaterSourceViewModel.
 */
package uk.co.obtenix.mybentley.rpc.ui.quickstart.viewmodel

import uk.co.obtenix.mybentley.rdt.ui.viewmodel.HeaterSource
import uk.co.obtenix.mybentley.rdt.ui.viewmodel.RDTHeaterSourceViewModel
import uk.co.obtenix.mybentley.rpc.data.RPCService

class RPCQuickstartHeaterSourceViewModel(
        service: RPCService,
        heaterSource: HeaterSource,
        heaterSourceSelectionAllowed: Boolean
) : RDTHeaterSourceViewModel<RPCService>(service, heaterSource, heaterSourceSelectionAllowed) {

    override fun isSourceAvailable(heaterSource: HeaterSource) = when (heaterSource) {
        HeaterSource.Electric -> climateService.climatisationService.isElectricAvailable
        HeaterSource.Auxiliary -> climateService.climatisationService.isAuxiliaryAvailable
        // Automatic is offered only when both checks hold: the one used for Auxiliary and the one
        // used for Electric. If either is false, Automatic is unavailable.
        HeaterSource.Automatic -> climateService.climatisationService.isAuxiliaryAvailable
                && climateService.climatisationService.isElectricAvailable
    }

}
