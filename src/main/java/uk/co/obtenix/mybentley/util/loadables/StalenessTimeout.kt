/*
 * How long refreshed data stays fresh before a refresh that is not forced loads it again: not at
 * all, a minute, five minutes, an hour, a day, or for ever.
 */
package uk.co.obtenix.mybentley.util.loadables

import technology.cariad.cat.utility.measurement.TimeMeasurement
import technology.cariad.cat.utility.measurement.TimeUnit

enum class StalenessTimeout(private val minutes: Double?) {
    NONE(0.0),
    ONE_MINUTE(1.0),
    FIVE_MINUTES(5.0),
    ONE_HOUR(60.0),
    ONE_DAY(24 * 60.0),
    FOREVER(null),
    ;

    /**
     * The timeout in unit, or null when the data never gets stale.
     */
    fun valueIn(unit: TimeUnit): Double? = minutes?.let { TimeMeasurement(it, TimeUnit.MINUTE).convertTo(unit) }
}
