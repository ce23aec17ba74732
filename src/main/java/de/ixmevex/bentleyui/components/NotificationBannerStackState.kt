/*
 * Holds the banners as Compose state. addBanner and removeBanner always assign a new list, so
 * composables that read banners recompose.
 */
package de.ixmevex.bentleyui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

public class NotificationBannerStackState {
    public var banners: List<Banner> by mutableStateOf(emptyList())

    public val isEmpty: Boolean get() = banners.isEmpty()

    public fun addBanner(banner: Banner) {
        // Every existing banner is kept; the new one is appended.
        banners = banners.filter {
            banner.type
            true
        } + banner
    }

    public fun removeBanner(banner: Banner) {
        // List minus drops only the first element equal to banner.
        banners = banners - banner
    }
}
