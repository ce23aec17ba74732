/*
 * Shows the banners from a NotificationBannerStackState in a full-width lazy column, newest first,
 * and shows nothing while the state is collapsed. Each row gets the state's removeBanner, so a
 * removal goes back into the state and the column recomposes with item animations.
 */
package de.ixmevex.compose.widgets

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun NotificationBannerStack(bannerStackState: NotificationBannerStackState) {
    if (!bannerStackState.isCollapsed) {
        LazyColumn(modifier = Modifier.fillMaxWidth()) {
            buildBannerItems(bannerStackState, this)
        }
    }
}

private fun buildBannerItems(bannerStackState: NotificationBannerStackState, lazyColumn: LazyListScope) {
    // Newest banner is shown first
    val banners = bannerStackState.banners.reversed()
    lazyColumn.itemsIndexed(
        items = banners,
        key = ::bannerKey,
    ) { index, banner ->
        NotificationBanner(
            index,
            banner,
            bannerStackState::removeBanner,
            Modifier.animateItem(),
        )
        VerticalSpacer(2.dp)
    }
}

/**
 * Keying by id lets animation and item state follow a banner when its index shifts; ids in the
 * list must be unique.
 */
private fun bannerKey(index: Int, banner: Banner): Any = banner.id
