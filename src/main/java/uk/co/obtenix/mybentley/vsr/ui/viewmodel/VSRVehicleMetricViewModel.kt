/*
 * One slot of a vehicle-status row: a door, window, sunroof, convertible top or tyre. Openings
 * carry their open state and warn while open; a tyre carries its pressure text, the desired
 * pressure as subtitle, and warns when the car reports its pressure as invalid.
 */
package uk.co.obtenix.mybentley.vsr.ui.viewmodel

import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.computedBindable
import technology.cariad.cat.mbb.status.StatusReport
import technology.cariad.cat.mbb.status.TyreStatus
import uk.co.obtenix.mybentley.common.formatter.PressureFormatter

class VSRVehicleMetricViewModel(
    val type: Type,
    val openStatus: ValueBindable<OpenStatus>,
    val isWarning: ValueBindable<Boolean>,
    val valueText: ValueBindable<String?>? = null,
    val subtitle: ValueBindable<String?>? = null,
) {
    enum class Type { DOOR, WINDOW, SUNROOF, CONVERTIBLE_TOP, TYRE }

    /** The opening's state as the status report gives it. */
    enum class OpenStatus { INVALID, NOT_SUPPORTED, OPEN, CLOSED }

    companion object {
        /** A door or window whose status the report lacks reads as not supported. */
        fun opening(
            type: Type,
            report: ValueBindable<StatusReport?>,
            status: (StatusReport) -> technology.cariad.cat.mbb.status.OpenStatus?,
        ): VSRVehicleMetricViewModel {
            val openStatus = computedBindable(report) {
                report.value?.let(status)?.let { OpenStatus.valueOf(it.name) } ?: OpenStatus.NOT_SUPPORTED
            }
            return VSRVehicleMetricViewModel(type, openStatus, computedBindable(openStatus) { openStatus.value == OpenStatus.OPEN })
        }

        fun tyre(report: ValueBindable<StatusReport?>, status: (StatusReport) -> TyreStatus?): VSRVehicleMetricViewModel {
            val tyre = computedBindable(report) { report.value?.let(status) }
            return VSRVehicleMetricViewModel(
                Type.TYRE,
                computedBindable(tyre) { OpenStatus.NOT_SUPPORTED },
                computedBindable(tyre) { tyre.value?.pressure?.pressureStatus == TyreStatus.PressureStatus.INVALID },
                computedBindable(tyre) { tyre.value?.pressure?.pressure?.let { PressureFormatter(it).getFormattedValueWithUnit(49) } },
                computedBindable(tyre) { tyre.value?.desiredPressure?.pressure?.let { PressureFormatter(it).getFormattedValueWithUnit(49) } },
            )
        }
    }
}
