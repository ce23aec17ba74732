package uk.co.obtenix.mybentley.util.requestsending

import de.ixmevex.compose.widgets.Banner
import de.ixmevex.bentleyui.components.BannerGroup

import technology.cariad.cat.utility.error.SDKError

import uk.co.obtenix.mybentley.ui.banner.BannerPresenting
import uk.co.obtenix.mybentley.ui.banner.presentSdkError

/**
 * Presents the error as a banner, then passes it on to [function] if one is given.
 */
fun BannerPresenting.errorBannerBehaviour(
    title: String,
    action: Banner.Action? = null,
    group: BannerGroup? = null,
    function: (suspend (SDKError) -> Unit)? = null
): (suspend (SDKError) -> Unit) = { error ->
    presentSdkError(title, error, action, group)
    function?.invoke(error)
}
