/*
 * Keeps a Compose-observed list of BentleyRpaBanner in step with the library's notification stack,
 * adding or removing each banner's prebuilt Banner along with it. The first list entry counts as
 * the current banner.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.infoview

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import de.ixmevex.bentleyui.components.NotificationBannerStackState

data class CustomBannerStackState(val bannerStackState: NotificationBannerStackState) {
    var banners: List<BentleyRpaBanner> by mutableStateOf(listOf())

    fun showBanner(banner: BentleyRpaBanner) {
        banners += banner
        bannerStackState.addBanner(banner.banner)
    }

    val currentBanner: BentleyRpaBanner?
        get() = banners.firstOrNull()

    fun removeBanner(banner: BentleyRpaBanner) {
        banners -= banner
        bannerStackState.removeBanner(banner.banner)
    }

    /**
     * Does nothing on an empty list; otherwise it removes the oldest banner from both the list and
     * the stack.
     */
    fun dismissCurrentBanner() {
        if (banners.isNotEmpty()) {
            val banner = banners.first()
            banners -= banner
            bannerStackState.removeBanner(banner.banner)
        }
    }
}
