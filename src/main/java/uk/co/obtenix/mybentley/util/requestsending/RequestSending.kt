/*
 * Runs suspend requests on a presenter's coroutine scope and reports them through callbacks: the
 * loading state goes on before the request, the request runs, and the result then goes to a
 * success or a failure handler. Every variant ends up in launchRequest. The progress and banner
 * variants build their loading and failure callbacks by casting the receiver to
 * ProgressManager.Delegate and BannerPresenting. launchRequestWithCompletion turns a block that
 * returns an error or null into a Result. The two composable helpers build a presenter from a
 * scope tied to the composition, and can also delegate to the current UIPresenting.
 */
package uk.co.obtenix.mybentley.util.requestsending

import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import de.ixmevex.compose.widgets.Banner
import de.ixmevex.bentleyui.components.BannerGroup
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import uk.co.obtenix.mybentley.common.progress.ProgressManager
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.fragment.compose.LocalUIPresenting
import uk.co.obtenix.mybentley.ui.banner.BannerPresenting

/**
 * The receiver must also implement ProgressManager.Delegate and BannerPresenting, or the `as`
 * casts throw ClassCastException. Failures go to an error banner built from failureTitle,
 * errorAction and bannerGroup, and extraErrorBehavior is passed on to that banner behaviour.
 */
fun <T> RequestSendingPresenting.launchRequestWithProgressAndBanner(
    progressText: String,
    handleSuccess: (suspend (T) -> Unit)? = null,
    failureTitle: String,
    enableMinimalRequestTime: Boolean = true,
    errorAction: Banner.Action? = null,
    bannerGroup: BannerGroup? = null,
    extraErrorBehavior: (suspend (SDKError) -> Unit)? = null,
    block: suspend () -> Result<T, SDKError>
): Job {
    return launchRequest(
        handleLoadingChanged = (this as ProgressManager.Delegate).blockingProgressScreenBehaviour(progressText),
        handleSuccess = handleSuccess,
        handleFailure = (this as BannerPresenting).errorBannerBehaviour(
            title = failureTitle,
            action = errorAction,
            group = bannerGroup,
            function = extraErrorBehavior
        ),
        enableMinimalRequestTime = enableMinimalRequestTime,
        block = block
    )
}

fun <T> RequestSendingPresenting.launchRequest(
    handleLoadingChanged: (suspend (isLoading: Boolean) -> Unit)? = null,
    handleSuccess: (suspend (value: T) -> Unit)? = null,
    handleFailure: (suspend (error: SDKError) -> Unit)? = null,
    enableMinimalRequestTime: Boolean = true,
    block: suspend () -> Result<T, SDKError>
): Job {
    // Main.immediate runs the loading callback without redispatch when the caller is already on
    // the main thread, and all callbacks run on Main.
    return launch(Dispatchers.Main.immediate) {
        // The start time is taken before the loading callback, so the time that callback takes
        // counts toward the minimum.
        val startTime = System.currentTimeMillis()
        handleLoadingChanged?.invoke(true)
        // Only the block runs on Default, and the coroutine comes back to Main when it finishes.
        val result = withContext(Dispatchers.Default) {
            block.invoke()
        }
        val elapsedTime = System.currentTimeMillis() - startTime
        // This keeps the loading state on for at least 500 ms. For example, a block that finishes
        // in 120 ms gets a delay of 380 ms, and a block that takes 700 ms gets no delay.
        if (enableMinimalRequestTime && elapsedTime < 500L) {
            delay(500L - elapsedTime) // min required duration
        }
        // Loading is turned off before the outcome handlers run, so any success or failure UI
        // comes after the progress is dismissed.
        handleLoadingChanged?.invoke(false)
        // If the matching handler is null, the outcome is dropped without any action.
        when (result) {
            is Success -> handleSuccess
                ?.invoke(result.result)

            is Failure -> handleFailure
                ?.invoke(result.error)
        }
    }
}

/**
 * This uses the same two casts as launchRequestWithProgressAndBanner. A failure shows a banner
 * with failureTitle and errorAction, and a success passes Unit to handleSuccess.
 */
fun RequestSendingPresenting.launchRequestWithErrorBanner(
    progressText: String,
    handleSuccess: (suspend (Unit) -> Unit)? = null,
    failureTitle: String,
    enableMinimalRequestTime: Boolean = true,
    errorAction: Banner.Action? = null,
    block: suspend () -> SDKError?
) = launchRequestWithCompletion(
    handleLoadingChanged = (this as ProgressManager.Delegate).blockingProgressScreenBehaviour(progressText),
    handleSuccess = handleSuccess,
    handleFailure = (this as BannerPresenting).errorBannerBehaviour(
        failureTitle,
        errorAction
    ),
    enableMinimalRequestTime = enableMinimalRequestTime,
    block = block)

/**
 * Only the ProgressManager.Delegate cast is needed here, and the caller handles any failure.
 */
fun RequestSendingPresenting.launchRequestWithProgress(
    progressText: String,
    handleSuccess: (suspend (Unit) -> Unit)? = null,
    handleFailure: (suspend (error: SDKError) -> Unit)? = null,
    enableMinimalRequestTime: Boolean = true,
    block: suspend () -> SDKError?
) = launchRequestWithCompletion(
    handleLoadingChanged = (this as ProgressManager.Delegate).blockingProgressScreenBehaviour(progressText),
    handleSuccess = handleSuccess,
    handleFailure = handleFailure,
    enableMinimalRequestTime = enableMinimalRequestTime,
    block = block
)

/**
 * The block returns null for success or an SDKError for failure, and this function turns that into
 * a Result.
 */
fun RequestSendingPresenting.launchRequestWithCompletion(
    handleLoadingChanged: (suspend (isLoading: Boolean) -> Unit)? = null,
    handleSuccess: (suspend (Unit) -> Unit)? = null,
    handleFailure: (suspend (error: SDKError) -> Unit)? = null,
    enableMinimalRequestTime: Boolean = true,
    block: suspend () -> SDKError?
): Job {
    return launchRequest<Unit>(
        handleLoadingChanged = handleLoadingChanged,
        handleSuccess = { _: Unit -> handleSuccess?.invoke(Unit) },
        handleFailure = handleFailure,
        enableMinimalRequestTime = enableMinimalRequestTime,
        block = {
            val error = block()
            if (error == null) Success(Unit) else Failure(error)
        }
    )
}

@Composable
fun rememberRequestSendingScope(): RequestSendingPresenting {
    // The remembered scope is cancelled when the composable leaves the composition, and any
    // requests still running are cancelled with it.
    val coroutinesScope = rememberCoroutineScope()

    // A new wrapper is made on each recomposition, but its context always comes from the same
    // remembered scope.
    return object : RequestSendingPresenting {
        override val coroutineContext: CoroutineContext
            get() = coroutinesScope.coroutineContext
    }
}

@Composable
fun rememberUiRequestSendingPresenting(): UIRequestSendingPresenting {
    val coroutinesRequestSending = rememberRequestSendingScope()
    // This reads the CompositionLocal that is current where the function is called.
    val uiPresenting = LocalUIPresenting.current

    // Interface delegation forwards the coroutine members to the request-sending scope and the UI
    // members to uiPresenting.
    return object : UIRequestSendingPresenting,
        RequestSendingPresenting by coroutinesRequestSending,
        UIPresenting by uiPresenting {}
}
