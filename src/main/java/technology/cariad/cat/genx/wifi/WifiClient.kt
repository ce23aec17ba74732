/*
 * Declares Wi-Fi client limits: a 1500-byte MTU and two five-second intervals, one for received
 * frames and one for advertisements.
 */
package technology.cariad.cat.genx.wifi

import kotlin.time.Duration.Companion.seconds

private const val MAX_WIFI_MTU = 1500
internal val MAX_DURATION_WITHOUT_RECEIVED_FRAME = 5.seconds
internal val SEND_ADVERTISEMENT_PERIOD = 5.seconds
