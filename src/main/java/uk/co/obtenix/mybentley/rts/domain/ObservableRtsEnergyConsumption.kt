/*
 * Holds an energy consumption measurement and turns it into display text: the stringResLowerEg
 * string, a space, then the value with its unit from EnergyConsumptionFormatter, using the
 * formatFlags given at construction. Two preference dependencies, the measurement unit system and
 * the electric consumption calculation method, each call recompute() on this object when they
 * fire. That makes bound views reformat after a preference change even though the measurement has
 * not changed. addObserver registers an observer with the base class and then with both
 * dependencies, so the observer runs on value changes and on either preference change.
 */
package uk.co.obtenix.mybentley.rts.domain

import de.ixmevex.bindables.Bindable
import kotlinx.coroutines.CoroutineScope
import technology.cariad.cat.utility.measurement.EnergyConsumptionMeasurement
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.formatter.EnergyConsumptionFormatter
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.observables.ObservableFormattedValue
import uk.co.obtenix.mybentley.util.kotlin.ObservableDependencyCallback
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs

class ObservableRtsEnergyConsumption(val formatFlags: Int, transformation: ((String?) -> String?)? = null) : ObservableFormattedValue<EnergyConsumptionMeasurement>(transformation = transformation) {

    // Observable dependency on user preferences for unit system
    val unitSystemDependency = ObservableDependencyCallback(Preferences.measurementUnitSystem) {
        notifyUnitSystemChanged(this)
    }

    private fun notifyUnitSystemChanged(consumption: ObservableRtsEnergyConsumption) {
        consumption.recompute()
    }

    // Observable dependency on the user preference for the electric consumption calculation method
    val energyUnitDependency = ObservableDependencyCallback(Preferences.measurementElectricConsumptionCalculationMethod) {
        notifyEnergyUnitChanged(this)
    }

    private fun notifyEnergyUnitChanged(consumption: ObservableRtsEnergyConsumption) {
        consumption.recompute()
    }

    /**
     * Called by the base class to build the display string, and always uses the formatFlags fixed
     * at construction; callers that need other flags call formatMeasurement directly.
     */
    override fun formatValue(value: EnergyConsumptionMeasurement?): String? {
        return formatMeasurement(value, formatFlags)
    }

    fun formatMeasurement(value: EnergyConsumptionMeasurement?, formatFlags: Int): String? {
        // A null measurement yields null, not a string holding only the prefix, so an empty value
        // never shows a lone stringResLowerEg.
        return value?.let {
            "${getStringWithArgs(R.string.stringResLowerEg)} ${EnergyConsumptionFormatter(it).getFormattedValueWithUnit(formatFlags)}"
        }
    }

    override fun removeObserver(observer: () -> Unit) {
        super.removeObserver(observer)

        unitSystemDependency.removeObserver(observer)
        energyUnitDependency.removeObserver(observer)
    }

    override fun addObserver(
        mode: Bindable.Mode,
        scope: CoroutineScope?,
        notifyImmediately: Boolean,
        observer: () -> Unit
    ) {
        super.addObserver(mode, scope, notifyImmediately, observer)

        // Added after super.addObserver, so the same observer is also reached through each
        // preference dependency as well as through the base class.
        unitSystemDependency.addObserver(observer)
        energyUnitDependency.addObserver(observer)
    }
}
