/*
 * Maps a progress-visibility flag onto the delegate: true sets title as the progress text, and
 * false hides the progress.
 */
package uk.co.obtenix.mybentley.util.requestsending

import uk.co.obtenix.mybentley.common.progress.ProgressManager

fun ProgressManager.Delegate.blockingProgressScreenBehaviour(title: String): (suspend (Boolean) -> Unit) = { progressVisible ->
    if (progressVisible) {
        setProgressText(title)
    } else {
        hide(true)
    }
}
