/*
 * Top-level quickstart view model that connects a heater source view model and a settings view
 * model to one RPCService. Both share the same heater source bindable, so the chosen source feeds
 * the settings. It also answers two auxiliary heating questions for the current source and sends
 * the built settings as a quick start.
 */
package uk.co.obtenix.mybentley.rpc.ui.quickstart.viewmodel

import technology.cariad.cat.observing.value
import technology.cariad.cat.mbb.rolesandrights.ParameterId
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.disclaimer.RPCDisclaimerViewModel
import uk.co.obtenix.mybentley.rpc.data.RPCService
import technology.cariad.cat.utility.result.getResultOrNull
import uk.co.obtenix.mybentley.vehicle.parseBooleanParameter

class RPCQuickstartViewModel(
        val service: RPCService
) : AndroidViewModel() {
    val heaterSourceViewModel: RPCQuickstartHeaterSourceViewModel

    init {
        // True only when the looked-up parameter value equals "1". A null at any step of the
        // chain, or any other value, gives false.
        val heaterSourceSelectionAllowed = service.climatisationService.vehicle.operationList.value()
                ?.getService(service.climatisationService.serviceId)
                ?.findParameter(ParameterId.heaterSourceSelectionAllowed)
                ?.value?.let { it == "1" } ?: false
        // The reported heater source is only preselected when selecting a source is allowed
        heaterSourceViewModel = RPCQuickstartHeaterSourceViewModel(service,
                uk.co.obtenix.mybentley.rdt.ui.viewmodel.HeaterSource.fromTechnology(
                        heaterSourceSelectionAllowed
                                .takeIf { it }
                                ?.let { service.rpcReport.value?.climaterSettings?.heaterSource }
                ),
                heaterSourceSelectionAllowed
        )
    }

    /**
     * Must stay after the init block. Initialisers and init run in source order, so
     * heaterSourceViewModel is already assigned when this reads its bindable.
     */
    val settingsViewModel = RPCQuickstartSettingsViewModel(service,
            heaterSourceViewModel.heaterSourceBindable)

    fun createDisclaimerViewModel(disclaimerConfirmedCallback: () -> Unit): RPCDisclaimerViewModel =
            RPCDisclaimerViewModel(disclaimerConfirmedCallback)

    /**
     * Gives false if the lookup yields null, the parameter is absent, or the value is parsed with
     * false as its fallback.
     */
    fun isAuxiliaryHeatingAvailable(): Boolean = service.climatisationService.getOperationForHeater(
            uk.co.obtenix.mybentley.rdt.ui.viewmodel.HeaterSource.toTechnology(heaterSourceViewModel.heaterSourceBindable.value)).getResultOrNull()
            ?.findParameter(ParameterId.auxDisclaimerRequired)?.parseBooleanParameter(false) ?: false

    /**
     * Uses the same cast, so the bindable must hold a HeaterSource, and a null result becomes
     * false.
     */
    fun isAuxiliaryHeatingOn(): Boolean = service.climatisationService.getOperationForHeater(
            uk.co.obtenix.mybentley.rdt.ui.viewmodel.HeaterSource.toTechnology(heaterSourceViewModel.heaterSourceBindable.value)).getResultOrNull()
            ?.isSecurePinRequired ?: false

    /**
     * Settings are built at call time, so the latest heater source and zone choices are sent. sPin
     * defaults to null.
     */
    suspend fun applySettings(sPin: String? = null) =
            service.sendQuickStart(settingsViewModel.buildClimaterSettings(), sPin)
}
