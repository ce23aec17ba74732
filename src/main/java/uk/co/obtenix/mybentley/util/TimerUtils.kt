/*
 * Runs a callback roughly once per minute on a Handler, aligned to minute boundaries, and computes
 * future OffsetDateTime values from nowOffsetDateTime. It also converts an OffsetDateTime to Time.
 */
package uk.co.obtenix.mybentley.util

import android.os.Handler
import java.time.Duration
import java.time.LocalTime
import java.time.OffsetDateTime
import technology.cariad.cat.mbb.common.Time
import uk.co.obtenix.mybentley.util.kotlin.nowOffsetDateTime
import uk.co.obtenix.mybentley.util.kotlin.startOfHour

/**
 * The Runnable does nothing until the caller posts or runs it once. After that, each run calls
 * stuffToDo and reposts itself on the same Handler, so it repeats until it is removed there.
 */
fun createMinuteTimer(timerUpdateHandler: Handler, stuffToDo: () -> Unit) =
    object : Runnable {

        var isFirstRun = true
        var delayMillis: Long = 60000L

        override fun run() {
            stuffToDo()
            // The first run only waits until the next full minute, later runs wait a whole minute
            delayMillis = if (isFirstRun) {
                isFirstRun = false
                // Milliseconds are ignored, so at 10:15:42 this gives 60000 - 42000 = 18000 ms.
                60000L - (
                    LocalTime
                        .now()
                        .second * 1000
                )
            } else {
                60000L
            }
            timerUpdateHandler.postDelayed(this, delayMillis)
        }
    }

fun getNextNineAm(): OffsetDateTime {
    var nextNineAm = nowOffsetDateTime.withHour(9).startOfHour()
    // At 10:30, nine o'clock today has already passed, so a day is added; before nine, today's
    // time is kept.
    if (nowOffsetDateTime.isAfter(nextNineAm)){
        nextNineAm = nextNineAm.plus(Duration.ofDays(1))
    }
    return nextNineAm
}

fun getOneWeekFromNow(): OffsetDateTime = nowOffsetDateTime.plus(Duration.ofDays(7))

fun getFifteenMinutesFromNow(): OffsetDateTime = nowOffsetDateTime.plus(Duration.ofMinutes(15))

fun OffsetDateTime.toTime(): Time = Time.fromLocalTime(hour, minute)
