/*
 * Holds fixed timing constants for the parking flow: two 30-millisecond durations and one
 * 30-second timeout, visible module-wide.
 */
package technology.cariad.cat.remoteparkassistcoremeb.rpa.data

import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal object RPAConfiguration {
    internal val durationMillis = 30.toDuration(DurationUnit.MILLISECONDS)
    internal val pollIntervalMillis = 30.toDuration(DurationUnit.MILLISECONDS)
    internal val timeout = 30.toDuration(DurationUnit.SECONDS)
}
