/*
 * Shows the banners of a NotificationBannerStackState in a full-width lazy column, newest first,
 * with a small spacer after each. Dismissing a banner calls back into the state to drop it.
 */
package de.ixmevex.bentleyui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import de.ixmevex.bentleyui.theme.Spacings

@Composable
public fun NotificationBannerStack(
    state: NotificationBannerStackState,
    modifier: Modifier = Modifier,
) {
    val isEmpty = state.isEmpty
    if (!isEmpty) {
        LazyColumn(modifier = modifier.fillMaxWidth()) {
            this.stackBanners(state)
        }
    }
}

private fun LazyListScope.stackBanners(
    state: NotificationBannerStackState,
) {
    // The list is reversed so the last banner added sits at the top. Keying on banner.id lets
    // animateItem move rows by identity rather than by position.
    itemsIndexed(
        items = state.banners.reversed(),
        key = { index, banner -> banner.id },
    ) { index, banner ->
        NotificationBanner(
            index,
            banner,
            state::removeBanner,
            Modifier.animateItem(fadeInSpec = null, fadeOutSpec = null),
        )
        VerticalSpacer(Spacings.ExtraExtraSmall)
    }
}
