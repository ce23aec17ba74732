/*
 * Gives the milliseconds left until an end instant held by another bindable, and 0 once that
 * instant is absent or no longer in the future. A countdown bindable over the same source, with
 * interval 1000, is passed to addDependency() at construction.
 */
package uk.co.obtenix.mybentley.observables

import de.ixmevex.bindables.DefaultDependentBindable
import de.ixmevex.bindables.ValueBindable
import java.time.Instant
import uk.co.obtenix.mybentley.util.kotlin.isInFuture
import uk.co.obtenix.mybentley.util.kotlin.millisBetween
import uk.co.obtenix.mybentley.util.kotlin.nowInstant

class MillisecondCountDownBindable(endCountDownInstant: ValueBindable<Instant?>) :
    DefaultDependentBindable(), ValueBindable<Long> {
    private val endInstant: ValueBindable<Instant?> = endCountDownInstant
    private val ticker = createCountdownBindable(endInstant, 1000L)

    init {
        addDependency(ticker)
    }

    override val value: Long
        get() {
            val instant = endInstant.value

            return if (instant != null && instant.isInFuture())
                instant.millisBetween(nowInstant())
            else
                0
        }
}
