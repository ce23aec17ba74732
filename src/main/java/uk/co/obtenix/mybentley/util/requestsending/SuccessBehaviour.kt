/*
 * Builds a success callback that first presents feedback with the given title and then passes the
 * value to the optional handleSuccess.
 */
package uk.co.obtenix.mybentley.util.requestsending

import uk.co.obtenix.mybentley.ui.banner.BannerPresenting
import uk.co.obtenix.mybentley.ui.banner.presentFeedback

fun <T> BannerPresenting.successBannerBehaviour(title: String, handleSuccess: (suspend (T) -> Unit)?): suspend (T) -> Unit {
    return {
        presentFeedback(title)
        handleSuccess?.invoke(it)
    }
}
