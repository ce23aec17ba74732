/*
 * Provides fixed Duration constants built with kotlin.time in a singleton object, evaluated once
 * on first access.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.data

import kotlin.time.DurationUnit
import kotlin.time.toDuration

object MEBConfiguration {
    val oneSecondDuration = 1.toDuration(DurationUnit.SECONDS)
    val hundredMillisDuration = 100.toDuration(DurationUnit.MILLISECONDS)
    val thirtyMillisDuration = 30.toDuration(DurationUnit.MILLISECONDS)
    /**
     * Refers to thirtyMillisDuration, so changing that value changes this fallback too.
     */
    val thirtyMillisFallbackDuration = thirtyMillisDuration

    val thirtySecondDuration = 30.toDuration(DurationUnit.SECONDS)

    val threeSecondDuration = 3.toDuration(DurationUnit.SECONDS)

    val tenSecondDuration = 10.toDuration(DurationUnit.SECONDS)

    val twentySecondDuration = 20.toDuration(DurationUnit.SECONDS)

    /**
     * Has the same length as threeSecondDuration but is a separate constant, so either can change
     * alone.
     */
    val threeSecondRetryDuration = 3.toDuration(DurationUnit.SECONDS)

    val twoSecondDuration = 2.toDuration(DurationUnit.SECONDS)
}
