/*
 * The battery state of one vehicle as the RBC screens show it, read from the service's battery
 * charge report: whether it is charging, the state of charge in percent and the remaining charging
 * time. stateBindable follows the report, so observers see each reload; it is null while there is
 * no report.
 */
package uk.co.obtenix.mybentley.rbc.ui.viewmodel

import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.computedBindable
import technology.cariad.cat.utility.measurement.TimeMeasurement
import technology.cariad.cat.utility.measurement.TimeUnit
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.rbc.data.RBCService

class RBCStateViewModel(val service: RBCService) : AndroidViewModel() {

    enum class RBCChargingState {
        CHARGING,
        CONSERVATION,
        COMPLETED,
        OFF,
        ERROR,
        UNDEFINED;

        companion object {
            fun fromReport(chargingState: String?): RBCChargingState = when (chargingState?.lowercase()) {
                "charging" -> CHARGING
                "conservation" -> CONSERVATION
                "completed" -> COMPLETED
                "off" -> OFF
                "error" -> ERROR
                else -> UNDEFINED
            }
        }
    }

    /**
     * One reading of the report; percentage and chargeTime are null when the car sends none.
     */
    data class ChargingState(
        val value: RBCChargingState,
        val percentage: Int?,
        val chargeTime: TimeMeasurement?
    )

    val stateBindable: ValueBindable<ChargingState?> = computedBindable(service.rbcReport) {
        service.rbcReport.value?.chargerStatus?.let { status ->
            ChargingState(
                RBCChargingState.fromReport(status.chargingStatus?.chargingState),
                status.batteryStatus?.stateOfCharge,
                status.batteryStatus?.remainingChargingTime?.let { TimeMeasurement(it.toDouble(), TimeUnit.MINUTE) }
            )
        }
    }
}
