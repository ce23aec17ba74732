/*
 * Counts the user's positive impressions in persistent preferences and, when the count or the time
 * since the last request allows, shows a review prompt that a subclass implements. Positive and
 * negative registrations change the stored count through the impressionCount setter, which saves
 * the count and then runs the request check. The check launches a coroutine on this object's own
 * scope. That coroutine waits a random 0 to 5 seconds on the IO dispatcher and then calls
 * showReviewPrompt on the main dispatcher, while the check stores the time of asking and resets the
 * count.
 */
package uk.co.obtenix.mybentley.util

import kotlin.coroutines.CoroutineContext
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.util.kotlin.nowOffsetDateTime

abstract class BaseUserFeedbackManager : CoroutineScope {
    /**
     * Parent of every launched prompt coroutine; as a SupervisorJob, one failing child does not
     * cancel the scope, and cancelling this job stops any pending prompt.
     */
    val job: CompletableJob = SupervisorJob()

    override val coroutineContext: CoroutineContext = job + Dispatchers.Default

    protected val minIntervalSeconds = 90.days.inWholeSeconds

    fun getImpressionCount(): Int {
        return Preferences.userFeedbackPositiveImpressionCount.value
    }

    /**
     * The preference is written before the check runs because the check reads the count back from
     * Preferences, not from this field; for example, a tenth positive impression stores 10 and the
     * check then sees 10 >= 10.
     */
    private var impressionCount: Int = Preferences.userFeedbackPositiveImpressionCount.value
        set(value) {
            L.logInfo { "Positive impression counter = $value" }

            Preferences.userFeedbackPositiveImpressionCount.store(value)

            requestUserFeedbackIfAppropriate()

            field = value
        }

    fun registerNegativeImpression() {
        L.logInfo { "Registering negative impression" }

        // Keeps the stored count from going below zero; at 0 a negative impression changes nothing
        // and triggers no check.
        if (getImpressionCount() > 0) {
            impressionCount = getImpressionCount() - 1
        }
    }

    fun registerPositiveImpression() {
        L.logInfo { "Registering positive impression" }

        impressionCount = getImpressionCount() + 1
    }

    protected abstract fun showReviewPrompt()

    protected fun requestUserFeedbackIfAppropriate() {
        // Only ask when there are enough positive impressions or the last request is long enough ago.
        val hasEnoughPositiveImpressions = getImpressionCount() >= 10
        val elapsedSinceLastReminder = nowOffsetDateTime.toEpochSecond() -
            Preferences.userFeedbackLastTimeAsked.value

        // Returns only when both conditions fail, so ten or more impressions lead to a request
        // whatever the elapsed value.
        if (!hasEnoughPositiveImpressions && elapsedSinceLastReminder <= minIntervalSeconds) {
            return
        }

        // The prompt runs asynchronously, so the timestamp and reset below happen at once, before
        // the random delay has elapsed.
        launch(Dispatchers.IO) {
            val delay = (0..5).random().seconds

            L.logInfo { "Requesting user review via ReviewManager with $delay delay" }

            delay(delay)

            // showReviewPrompt is always invoked on the main dispatcher, so implementations may
            // touch UI there.
            launch(Dispatchers.Main) {
                showReviewPrompt()
            }
        }

        // The time of asking is stored before the reset, whose setter runs this check again and
        // must find the request just made.
        Preferences.userFeedbackLastTimeAsked.store(nowOffsetDateTime.toEpochSecond().toInt())
        impressionCount = 0
    }

    companion object
}
