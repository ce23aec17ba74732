/*
 * The climatisation state of one vehicle as the RPC screens show it, read from the service's
 * climatisation report: off, heating or cooling, the remaining minutes, the target temperature and
 * whether an RPC action is still pending. Every bindable follows the report (or the pending
 * actions), so observers see each reload.
 */
package uk.co.obtenix.mybentley.rpc.ui.viewmodel

import technology.cariad.cat.observing.value
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.computedBindable
import technology.cariad.cat.mbb.remotepretripclimatisation.TargetTemperatureMeasurement
import technology.cariad.cat.mbb.rolesandrights.ParameterId
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.rpc.data.RPCService
import uk.co.obtenix.mybentley.vehicle.Vehicle
import uk.co.obtenix.mybentley.vehicle.parseBooleanParameter

class RPCStateViewModel(val vehicle: Vehicle, val service: RPCService) : AndroidViewModel() {

    enum class State {
        Off,
        Heating,
        Cooling
    }

    /**
     * The report's climatisation state: "heating" is Heating, "cooling" and "ventilation" are
     * Cooling, anything else (or no report) is Off.
     */
    val stateBindable: ValueBindable<State> = computedBindable(service.rpcReport) {
        when (service.rpcReport.value?.climaterStatus?.climatisationStatus?.climatisationState?.lowercase()) {
            "heating" -> State.Heating
            "cooling", "ventilation" -> State.Cooling
            else -> State.Off
        }
    }

    /**
     * Minutes of climatisation left; 0 when the report has none.
     */
    val remainingMinutesBindable: ValueBindable<Int> = computedBindable(service.rpcReport) {
        service.rpcReport.value?.climaterStatus?.climatisationStatus?.remainingClimatisationTime ?: 0
    }

    /**
     * True when the car reports the remaining climatisation time (remainingClimateTimeSupported
     * is "1").
     */
    val remainingTimeAvailable: ValueBindable<Boolean> = computedBindable(service.rpcReport) {
        service.climatisationService.vehicle.operationList.value()
            ?.getService(service.climatisationService.serviceId)
            ?.findParameter(ParameterId.remainingClimateTimeSupported)
            ?.parseBooleanParameter(false) ?: false
    }

    val targetBindable: ValueBindable<TargetTemperatureMeasurement?> = computedBindable(service.rpcReport) {
        service.rpcReport.value?.climaterSettings?.targetTemperature
    }

    /**
     * True while the service holds a pending RPC action (a start or stop on its way to the car).
     */
    val pendingBindable: ValueBindable<Boolean> = computedBindable(service.actionsBindable) {
        service.actionsBindable.value.isNotEmpty()
    }
}
