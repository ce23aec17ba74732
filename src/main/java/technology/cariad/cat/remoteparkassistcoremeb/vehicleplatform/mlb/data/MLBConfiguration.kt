/*
 * Gathers the MLB platform's fixed timing values as kotlin.time Durations in one singleton, so
 * every caller reads the same constants.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.data

import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

object MLBConfiguration {

    val firstResponseDelay = 1.seconds
    val retryDelay = 1.seconds
    val heartbeatInterval = 10.seconds
    val maneuverTimeout = 35.seconds
    val sendInterval = 30.milliseconds
    /**
     * Same value as sendInterval, 30 ms.
     */
    val defaultSendInterval = sendInterval

    val statusTimeout = 20.seconds
    val confirmTimeout = 3.seconds
    val cancelTimeout = 3.seconds
    val trajectoryTimeout = 30.seconds
    val reconnectDelay = 2.seconds
}
