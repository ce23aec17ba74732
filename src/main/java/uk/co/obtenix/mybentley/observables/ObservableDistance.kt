/*
 * A distance value that renders through DistanceFormatter with fixed format flags and the
 * lower-unit option, and that also follows the measurement unit system preference. Observers added
 * through addObserver are registered with a callback on Preferences.measurementUnitSystem and are
 * removed from it in removeObserver. When that callback fires, it calls recompute() on this
 * instance.
 */
package uk.co.obtenix.mybentley.observables

import de.ixmevex.bindables.Bindable
import kotlinx.coroutines.CoroutineScope
import technology.cariad.cat.utility.measurement.DistanceMeasurement
import uk.co.obtenix.mybentley.common.formatter.DistanceFormatter
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.util.kotlin.ObservableDependencyCallback

open class ObservableDistance(
    private val formatFlags: Int,
    private val convertToLowerUnit: Boolean = true,
    transformation: ((String?) -> String?)? = null
) : ObservableFormattedValue<DistanceMeasurement>(transformation = transformation) {

    override fun formatValue(value: DistanceMeasurement?) =
        DistanceFormatter(value, convertToLowerUnit).getFormattedValueWithUnit(formatFlags)

    override fun removeObserver(observer: () -> Unit) {
        super.removeObserver(observer)
        // Mirrors addObserver. Without this removal, the preference callback would keep holding the
        // observer after super has dropped it.
        preferenceCallback.removeObserver(observer)
    }

    override fun addObserver(
        mode: Bindable.Mode,
        scope: CoroutineScope?,
        notifyImmediately: Boolean,
        observer: () -> Unit
    ) {
        super.addObserver(mode, scope, notifyImmediately, observer)
        preferenceCallback.addObserver(observer)
    }
    companion object {
        private fun onPreferenceChanged(distance: ObservableDistance) {
            distance.recompute()
        }
    }
    private val preferenceCallback: ObservableDependencyCallback =
        ObservableDependencyCallback(Preferences.measurementUnitSystem) { onPreferenceChanged(this) }
}
