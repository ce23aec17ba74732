/*
 * Keeps the banner list and the collapsed flag in Compose state, so any composable that reads
 * banners or isCollapsed recomposes after setBanners or setCollapsed.
 */
package de.ixmevex.compose.widgets

import androidx.compose.runtime.mutableStateOf

class NotificationBannerStackState {
    private val bannersState = mutableStateOf<List<Banner>>(emptyList())

    val banners: List<Banner> get() = bannersState.value

    private val collapsedState = mutableStateOf(false)

    val isCollapsed: Boolean get() = collapsedState.value

    fun addBanner(banner: Banner) {
        // Replace an existing banner of the same type
        val filtered = banners.filter { existing ->
            val newKey = banner.type
            // A banner with a null type never replaces another one; adding a new X to [X, Y] gives
            // [Y, newX].
            newKey == null || existing.type != newKey
        }
        setBanners(filtered + banner)
    }

    fun removeBanner(banner: Banner) {
        setBanners(banners - banner)
    }

    fun setBanners(value: List<Banner>) {
        bannersState.value = value
    }

    fun setCollapsed(value: Boolean) {
        collapsedState.value = value
    }
}
