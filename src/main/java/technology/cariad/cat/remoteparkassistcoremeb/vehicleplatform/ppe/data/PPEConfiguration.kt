/*
 * Groups the fixed durations used for PPE timeouts, retries, polling and delays as kotlin.time
 * Duration values. They live in one singleton object, which is initialized on first access.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.data

import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Silences the lint check on bare numeric literals, since every value below is a plain count of
 * seconds or milliseconds.
 */
@Suppress("MagicNumber")
object PPEConfiguration {
    val tenSecondTimeout = 10.toDuration(DurationUnit.SECONDS)
    val oneSecondTimeout = 1.toDuration(DurationUnit.SECONDS)
    val thirtyFiveSecondTimeout = 35.toDuration(DurationUnit.SECONDS)
    val thirtyMillisecondTimeout = 30.toDuration(DurationUnit.MILLISECONDS)
    /**
     * Refers to the same 30 ms Duration as thirtyMillisecondTimeout, so changing that value also
     * changes the retry timeout.
     */
    val thirtyMillisecondRetryTimeout = thirtyMillisecondTimeout
    val oneSecondRetryDelay = 1.toDuration(DurationUnit.SECONDS)
    val oneSecondPollInterval = 1.toDuration(DurationUnit.SECONDS)
    val oneHundredEightyMillisecondTimeout = 180.toDuration(DurationUnit.MILLISECONDS)
    val twentySecondTimeout = 20.toDuration(DurationUnit.SECONDS)
    val threeSecondTimeout = 3.toDuration(DurationUnit.SECONDS)
    val threeSecondDelay = 3.toDuration(DurationUnit.SECONDS)
    val thirtySecondTimeout = 30.toDuration(DurationUnit.SECONDS)
    val twoSecondDelay = 2.toDuration(DurationUnit.SECONDS)
}
