/*
 * How long refreshed data stays fresh before a refresh that is not forced loads it again: not at
 * all, one or five minutes, or for ever.
 */
package uk.co.obtenix.mybentley.util.loadables

import technology.cariad.cat.utility.measurement.TimeMeasurement
import technology.cariad.cat.utility.measurement.TimeUnit

enum class StalenessTimeout(private val minutes: Double?) {
    NONE(0.0),
    ONE(1.0),
    FIVE(5.0),
    FOREVER(null),
    ;

    /**
     * The timeout in unit, or null when the data never gets stale.
     */
    fun valueIn(unit: TimeUnit): Double? = minutes?.let { TimeMeasurement(it, TimeUnit.MINUTE).convertTo(unit) }
}
