/*
 * Converts a milliseconds source into whole remaining minutes, rounding up. It recomputes in
 * onDependencyChanged() and calls recompute() only when the minute count changes.
 */
package uk.co.obtenix.mybentley.observables

import de.ixmevex.bindables.DefaultDependentBindable
import de.ixmevex.bindables.ValueBindable
import kotlin.math.ceil

class RemainingMinuteBindable(millisecondsSource: ValueBindable<*>) :
    DefaultDependentBindable(), ValueBindable<Int> {

    private val millisecondsSource = millisecondsSource

    init {
        addDependency(millisecondsSource)
    }

    /**
     * Initialised after the init block, so millisecondsSource is already assigned when this first
     * runs.
     */
    private var minutes = computeRemainingMinutes()
        set(value) {
            if (value != field) {
                field = value
                recompute()
            }
        }

    fun computeRemainingMinutes() =
        ceil((millisecondsSource.value as Number).toDouble() / 60000.0).toInt()

    override fun onDependencyChanged() {
        minutes = computeRemainingMinutes()
    }

    override val value: Int
        get() = minutes
}
