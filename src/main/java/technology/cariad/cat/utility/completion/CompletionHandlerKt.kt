/*
 * Chooses where a runnable runs: on the given completion handler if there is one, otherwise on the
 * main thread handler.
 */
package technology.cariad.cat.utility.completion

/**
 * Post Runnable lambda to parameter completionHandler if not null, else post to [MainThreadCompletionHandler].
 *
 * @param runnable a lambda without parameter to run
 * @param completionHandler completion handler aside from main thread
 */
public fun postOn(completionHandler: CompletionHandler?, runnable: Runnable) {
    if (completionHandler != null) {
        completionHandler.post(runnable)
    } else {
        MainThreadCompletionHandler.post(runnable)
    }
}

/**
 * Post Runnable lambda to parameter completionHandler if not null, else post to [MainThreadCompletionHandler].
 *
 * @param runnable a lambda without parameter to run
 * @param completionHandler completion handler aside from main thread
 */
public fun postOnFunction(completionHandler: CompletionHandler?, runnable: () -> Unit) {
    // Wraps the Kotlin lambda in a Runnable so it gets the same null fallback as postOn.
    postOn(completionHandler) { runnable() }
}

/**
 * Receiver form of [postOnFunction], as most callers write it: handler.postOnFunction { ... }.
 */
@JvmName("postOnFunctionOn")
public fun CompletionHandler?.postOnFunction(runnable: () -> Unit) {
    postOnFunction(this, runnable)
}
