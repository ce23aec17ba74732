/*
 * Holds a speed measurement and turns it into display text: the stringResLowerEg string, a space,
 * then the speed with its unit from SpeedFormatter, using the formatFlags given at construction. A
 * single dependency on the unit system preference calls recompute() when it fires.
 * addObserver adds each observer to that dependency as well, so the text reformats after a
 * unit system change with no new speed value.
 */
package uk.co.obtenix.mybentley.rts.domain

import de.ixmevex.bindables.Bindable
import kotlinx.coroutines.CoroutineScope
import technology.cariad.cat.utility.measurement.SpeedMeasurement
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.formatter.SpeedFormatter
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.observables.ObservableFormattedValue
import uk.co.obtenix.mybentley.util.kotlin.ObservableDependencyCallback
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs

class ObservableRtsSpeed(val formatFlags: Int, transformation: ((String?) -> String?)? = null) : ObservableFormattedValue<SpeedMeasurement>(transformation = transformation) {

    // Observable dependency on user preferences for unit system
    val unitSystemDependency = ObservableDependencyCallback(Preferences.measurementUnitSystem) {
        notifyUnitSystemChanged(this)
    }

    private fun notifyUnitSystemChanged(speed: ObservableRtsSpeed) {
        speed.recompute()
    }

    /**
     * Called by the base class with the constructor's formatFlags; formatMeasurement accepts other
     * flags when needed.
     */
    override fun formatValue(value: SpeedMeasurement?): String? {
        return formatMeasurement(value, formatFlags)
    }

    fun formatMeasurement(value: SpeedMeasurement?, formatFlags: Int): String? {
        // Returns null for a null speed, so no prefix-only text is produced.
        return value?.let {
            "${getStringWithArgs(R.string.stringResLowerEg)} ${SpeedFormatter(it).getFormattedValueWithUnit(formatFlags)}"
        }
    }

    override fun removeObserver(observer: () -> Unit) {
        super.removeObserver(observer)

        unitSystemDependency.removeObserver(observer)
    }

    override fun addObserver(
        mode: Bindable.Mode,
        scope: CoroutineScope?,
        notifyImmediately: Boolean,
        observer: () -> Unit
    ) {
        super.addObserver(mode, scope, notifyImmediately, observer)

        // Registered after the base class call so the observer also runs on unit system changes.
        unitSystemDependency.addObserver(observer)
    }

}
