/*
 * Holds a fuel consumption measurement and turns it into display text: the stringResLowerEg
 * string, a space, then the value with its unit from FuelConsumptionFormatter, using the
 * formatFlags given at construction. Three preference dependencies, the unit system, the fuel
 * consumption calculation method and the gallon unit, each call recompute() on this object
 * when they fire. That makes bound text reformat when any of those settings changes, even with an
 * unchanged measurement. addObserver registers an observer with the base class and then with
 * all three dependencies, so any one of these sources can trigger it.
 */
package uk.co.obtenix.mybentley.rts.domain

import de.ixmevex.bindables.Bindable
import kotlinx.coroutines.CoroutineScope
import technology.cariad.cat.utility.measurement.FuelConsumptionMeasurement
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.formatter.FuelConsumptionFormatter
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.observables.ObservableFormattedValue
import uk.co.obtenix.mybentley.util.kotlin.ObservableDependencyCallback
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs

class ObservableRtsFuelConsumption(val formatFlags: Int, transformation: ((String?) -> String?)? = null) : ObservableFormattedValue<FuelConsumptionMeasurement>(transformation = transformation) {

    // Observable dependency on user preferences for unit system
    val unitSystemDependency = ObservableDependencyCallback(Preferences.measurementUnitSystem) {
        notifyUnitSystemChanged(this)
    }

    private fun notifyUnitSystemChanged(consumption: ObservableRtsFuelConsumption) {
        consumption.recompute()
    }

    // Observable dependency on the user preference for the fuel consumption calculation method
    val volumeUnitDependency = ObservableDependencyCallback(Preferences.measurementFuelConsumptionCalculationMethod) {
        notifyVolumeUnitChanged(this)
    }

    private fun notifyVolumeUnitChanged(consumption: ObservableRtsFuelConsumption) {
        consumption.recompute()
    }

    // Observable dependency on the user preference for the gallon unit
    val fuelConsumptionUnitDependency = ObservableDependencyCallback(Preferences.measurementGallonUnit) {
        notifyFuelConsumptionUnitChanged(this)
    }

    private fun notifyFuelConsumptionUnitChanged(consumption: ObservableRtsFuelConsumption) {
        consumption.recompute()
    }

    /**
     * Called by the base class for the bound text and always passes the constructor's formatFlags;
     * formatMeasurement takes explicit flags for callers wanting a different layout.
     */
    override fun formatValue(value: FuelConsumptionMeasurement?): String? {
        return formatMeasurement(value, formatFlags)
    }

    fun formatMeasurement(value: FuelConsumptionMeasurement?, formatFlags: Int): String? {
        // Null in gives null out, so the stringResLowerEg prefix is only ever shown together with
        // a formatted value.
        return value?.let {
            "${getStringWithArgs(R.string.stringResLowerEg)} ${FuelConsumptionFormatter(it).getFormattedValueWithUnit(formatFlags)}"
        }
    }

    override fun removeObserver(observer: () -> Unit) {
        super.removeObserver(observer)

        unitSystemDependency.removeObserver(observer)
        volumeUnitDependency.removeObserver(observer)
        fuelConsumptionUnitDependency.removeObserver(observer)
    }

    override fun addObserver(
        mode: Bindable.Mode,
        scope: CoroutineScope?,
        notifyImmediately: Boolean,
        observer: () -> Unit
    ) {
        super.addObserver(mode, scope, notifyImmediately, observer)

        // Each dependency gets the same observer after super.addObserver, so a change to any
        // one of the three preferences calls it.
        unitSystemDependency.addObserver(observer)
        volumeUnitDependency.addObserver(observer)
        fuelConsumptionUnitDependency.addObserver(observer)
    }
}
