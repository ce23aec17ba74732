/*
 * One row of the vehicle-status list: the doors, the windows or the tyres, with a slot for each
 * corner of the car. The doors row also lists the hood and trunk, the windows row the roof.
 * isUnavailable and isInvalid say whether the car reports the row at all and whether it reports
 * any slot as invalid.
 */
package uk.co.obtenix.mybentley.vsr.ui.viewmodel

import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.valueBindableOf

class VSRVehicleMetricsViewModel(
    type: Type,
    val leftFront: VSRVehicleMetricViewModel?,
    val rightFront: VSRVehicleMetricViewModel?,
    val leftRear: VSRVehicleMetricViewModel?,
    val rightRear: VSRVehicleMetricViewModel?,
    val roof: VSRVehicleMetricViewModel? = null,
    val metrics: List<VSRMetricsViewModel>? = null,
    val isUnavailable: Boolean = false,
    val isInvalid: Boolean = false,
) {
    enum class Type { DOORS, WINDOWS, TYRES }

    val type: ValueBindable<Type> = valueBindableOf(type)
}
