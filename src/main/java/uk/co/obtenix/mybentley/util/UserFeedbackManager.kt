/*
 * Asks the Play In-App Review API for a review flow, launches it on the resumed activity and logs
 * the outcome. The ReviewManager is built lazily from the application context on the first
 * showReviewPrompt call. Each request's completion goes to handleReviewTask.
 */
package uk.co.obtenix.mybentley.util

import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewException
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.ActivityProvider
import uk.co.obtenix.mybentley.ApplicationContextProvider

object UserFeedbackManager : BaseUserFeedbackManager() {
    /**
     * A SupervisorJob keeps one failing child coroutine from cancelling the others in this
     * context.
     */
    private val scopeJob: CompletableJob = SupervisorJob()

    override val coroutineContext: CoroutineContext = scopeJob + Dispatchers.Default

    private val reviewManager: ReviewManager by lazy { createReviewManager() }

    private fun createReviewManager() = ReviewManagerFactory.create(
        ApplicationContextProvider.applicationContext
    )

    private fun handleReviewTask(task: Task<*>) {
        // On success the ReviewInfo from the task result is logged verbosely and its review flow is
        // launched on the resumed activity (none before the first resume, as after a widget's
        // action, or after it stops); on failure the exception is logged as an error.
        if (task.isSuccessful) {
            L.logVerbose { feedbackSentMessage(task) }
            runCatching { ActivityProvider.activity.get() }.getOrNull()
                ?.let { reviewManager.launchReviewFlow(it, task.result as ReviewInfo) }
        }else {
            val reviewException =  task.exception as ReviewException
            L.logError(reviewException) { errorRequestingFeedbackMessage() }
        }
    }

    private fun feedbackSentMessage(task: Task<*>) =
        "feedback sent successfully: ${ (task.result as ReviewInfo).describeContents() }"

    private fun errorRequestingFeedbackMessage() = "error requesting feedback"

    /**
     * Each call makes a new request, and the listener runs when the task completes, whether it
     * succeeded or failed.
     */
    override fun showReviewPrompt() {
        reviewManager.requestReviewFlow().addOnCompleteListener { task ->
            handleReviewTask(task)
        }
    }
}
