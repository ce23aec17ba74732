/*
 * Brings fragment presentation, dialog presentation, event handling and request-sending
 * presentation together into one contract for the S-PIN flow's presenter.
 *
 * Runs a SPIN-entry flow: it shows a SPIN dialog, sends a request with the entered SPIN, and sorts
 * any failure with a verifier into cancel, lock, wrong-SPIN or other-failure handling. The public
 * functions are layered. presentSPINFlow and presentSPINFlowWithAlternateVerifier each pick a
 * verifier. presentSPINFlowWithDialogErrors adds an error dialog as the failure handler.
 * presentSPINFlowWithVerifier does the actual work. All of them run on a SPINFlowPresenting
 * receiver, which rememberSPINFlowScope assembles from composition-local presenters.
 */
package uk.co.obtenix.mybentley.spin.ui

import uk.co.obtenix.mybentley.alertdialog.DialogPresenting
import uk.co.obtenix.mybentley.common.domain.EventHandler
import uk.co.obtenix.mybentley.fragment.FragmentPresenting
import uk.co.obtenix.mybentley.util.requestsending.RequestSendingPresenting
import androidx.compose.runtime.Composable
import technology.cariad.cat.utility.error.SDKError
import uk.co.obtenix.mybentley.alertdialog.AlertDialogs
import uk.co.obtenix.mybentley.fragment.compose.LocalDialogPresenting
import uk.co.obtenix.mybentley.fragment.compose.LocalEventHandler
import uk.co.obtenix.mybentley.fragment.compose.LocalFragmentPresenting
import uk.co.obtenix.mybentley.spin.SPINErrorVerifier
import uk.co.obtenix.mybentley.spin.mbbVerifier
import uk.co.obtenix.mybentley.spin.remoteVerifier
import uk.co.obtenix.mybentley.spin.ui.viewmodel.SpinViewModel
import uk.co.obtenix.mybentley.util.kotlin.exhaustive
import uk.co.obtenix.mybentley.util.requestsending.launchRequestWithCompletion
import uk.co.obtenix.mybentley.util.requestsending.rememberRequestSendingScope

interface SPINFlowPresenting : FragmentPresenting, DialogPresenting, EventHandler, RequestSendingPresenting

/**
 * Builds the handler used for unclassified failures. It shows an error dialog whose confirm button
 * runs the prompt's action and whose dismiss action closes the dialog through the same presenter.
 */
private fun createDefaultErrorBehaviour(
    presenting: DialogPresenting,
    title: String,
): suspend (prompt: SPINPrompt, error: SDKError) -> Unit = { prompt, error ->
    presenting.showDialog(
        dialogViewModel = AlertDialogs.createErrorDialog(
            titleString = title,
            error = error,
            positiveClickListener = {
                prompt.action()
            },
            dismissListener = {
                presenting.dismissDialog()
            },
        ),
    )
}

/**
 * Classifies failures with remoteVerifier(); every other argument is forwarded unchanged.
 */
fun SPINFlowPresenting.presentSPINFlow(
    spinMessage: String,
    failureDialogTitle: String,
    handleLoadingChanged: (suspend (Boolean) -> Unit)? = null,
    handleSuccess: (suspend (Unit) -> Unit)? = null,
    animated: Boolean = true,
    userTriggered: Boolean = true,
    onCancel: () -> Unit = {},
    performRequest: suspend (spin: String) -> SDKError?,
) = presentSPINFlowWithDialogErrors(
    spinMessage = spinMessage,
    failureDialogTitle = failureDialogTitle,
    remoteVerifier(),
    handleLoadingChanged = handleLoadingChanged,
    handleSuccess = handleSuccess,
    animated = animated,
    userTriggered = userTriggered,
    onCancel = onCancel,
    performRequest = performRequest,
)

/**
 * Identical to presentSPINFlow except that failures are classified with mbbVerifier().
 */
fun SPINFlowPresenting.presentSPINFlowWithAlternateVerifier(
    spinMessage: String,
    failureDialogTitle: String,
    handleLoadingChanged: (suspend (Boolean) -> Unit)? = null,
    handleSuccess: (suspend (Unit) -> Unit)? = null,
    animated: Boolean = true,
    userTriggered: Boolean = true,
    onCancel: () -> Unit = {},
    performRequest: suspend (spin: String) -> SDKError?,
) = presentSPINFlowWithDialogErrors(
    spinMessage = spinMessage,
    failureDialogTitle = failureDialogTitle,
    mbbVerifier(),
    handleLoadingChanged = handleLoadingChanged,
    handleSuccess = handleSuccess,
    animated = animated,
    userTriggered = userTriggered,
    onCancel = onCancel,
    performRequest = performRequest,
)

/**
 * Fixes the other-failure handler to an error dialog titled failureDialogTitle, shown through this
 * receiver as the DialogPresenting.
 */
fun <E : SDKError> SPINFlowPresenting.presentSPINFlowWithDialogErrors(
    spinMessage: String,
    failureDialogTitle: String,
    spinErrorVerifier: SPINErrorVerifier<E>,
    handleLoadingChanged: (suspend (Boolean) -> Unit)? = null,
    handleSuccess: (suspend (Unit) -> Unit)? = null,
    animated: Boolean = true,
    userTriggered: Boolean = true,
    onCancel: () -> Unit = {},
    performRequest: suspend (spin: String) -> SDKError?,
) = presentSPINFlowWithVerifier(
    spinMessage = spinMessage,
    spinErrorVerifier = spinErrorVerifier,
    handleLoadingChanged = handleLoadingChanged,
    handleSuccess = handleSuccess,
    handleError = createDefaultErrorBehaviour(
        presenting = this,
        title = failureDialogTitle,
    ),
    animated = animated,
    userTriggered = userTriggered,
    onCancel = onCancel,
    performRequest = performRequest,
)

/**
 * Has no defaults, so callers must state every behaviour, including how unclassified errors are
 * handled.
 */
fun <E : SDKError> SPINFlowPresenting.presentSPINFlowWithVerifier(
    spinMessage: String,
    spinErrorVerifier: SPINErrorVerifier<E>,
    handleLoadingChanged: (suspend (Boolean) -> Unit)?,
    handleSuccess: (suspend (Unit) -> Unit)?,
    handleError: suspend (prompt: SPINPrompt, error: SDKError) -> Unit,
    animated: Boolean,
    userTriggered: Boolean,
    onCancel: () -> Unit,
    performRequest: suspend (spin: String) -> SDKError?,
) {
    // SpinViewModel is given the SPIN message and a lambda that takes the user's SPIN input. That
    // lambda launches the request and maps its outcome back onto that input.
    val spinViewModel = SpinViewModel(spinMessage = spinMessage) { spinUserInput ->
        // Reopens the SPIN dialog, e.g. when the user retries from the error dialog
        fun showSpinDialog() {
            // Builds a new dialog model from spinUserInput, reusing the animated, userTriggered
            // and onCancel settings of the first dialog.
            SPinDialogFragment.show(
                uiPresenting = this,
                viewModel = spinUserInput,
                animated = animated,
                userTriggered = userTriggered,
                onCancel = onCancel,
            )
        }

        // Uses the receiver's RequestSendingPresenting, so loading, success and error callbacks
        // follow that scope's rules.
        launchRequestWithCompletion(
            handleLoadingChanged = handleLoadingChanged,
            handleSuccess = {
                spinUserInput.reset()
                handleSuccess?.invoke(Unit)
            },
            handleFailure = { error ->
                // The request hands back errors of the verifier's type.
                @Suppress("UNCHECKED_CAST")
                val result = spinErrorVerifier.verify(error as E)
                when (result) {
                    is SPINErrorVerifier.Result.Canceled -> {
                        // A canceled result only cancels the input; no dialog or caller handler is
                        // involved.
                        spinUserInput.cancel()
                    }

                    is SPINErrorVerifier.Result.SPINLocked -> {
                        // Passes the lock end time from the verifier result to the input model.
                        spinUserInput.lock(result.until)
                    }

                    is SPINErrorVerifier.Result.WrongSPIN -> {
                        // A wrong SPIN is reported to the input model only, so handleError is not
                        // called.
                        spinUserInput.wrong()
                    }

                    is SPINErrorVerifier.Result.OtherFailure -> {
                        // The input is cancelled before handleError runs, so an error dialog
                        // replaces the SPIN entry state rather than sitting beside it.
                        spinUserInput.cancel()
                        // The prompt's action reopens the SPIN dialog; with the default handler,
                        // confirming the error dialog lets the user retry.
                        handleError(SPINPrompt(action = ::showSpinDialog), result.error)
                    }
                }.exhaustive
            },
        ) {
            // The request receives the string from interpolate(), not the view model itself.
            performRequest(spinUserInput.interpolate())
        }
    }

    // The dialog is shown immediately. Every later step happens through the SpinViewModel
    // callback.
    SPinDialogFragment.show(
        uiPresenting = this,
        viewModel = spinViewModel,
        animated = animated,
        userTriggered = userTriggered,
        onCancel = onCancel,
    )
}

/**
 * Must be called from composition, because it reads composition locals and remembers a
 * request-sending scope.
 */
@Composable
fun rememberSPINFlowScope(): SPINFlowPresenting {
    val localRequestSendingPresenting = rememberRequestSendingScope()
    // These are the values current at this call, and the returned object keeps forwarding to these
    // captured instances.
    val localFragmentPresenting = LocalFragmentPresenting.current
    val localDialogPresenting = LocalDialogPresenting.current
    val localEventHandler = LocalEventHandler.current

    // The body is empty, so every abstract member of SPINFlowPresenting must come from the four
    // delegated interfaces.
    return object : SPINFlowPresenting,
        RequestSendingPresenting by localRequestSendingPresenting,
        FragmentPresenting by localFragmentPresenting,
        DialogPresenting by localDialogPresenting,
        EventHandler by localEventHandler
    {
    }
}
