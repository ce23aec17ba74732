/*
 * Contract for showing, hiding and suspending banners, implemented by BannerNotification.
 */
package uk.co.obtenix.mybentley.ui.banner

import de.ixmevex.compose.widgets.Banner

interface BannerPresenting {
    fun showBanner(banner: Banner)
    fun hideBanner(banner: Banner)
    fun setSuspended(isSuspended: Boolean)
}
