/*
 * Shares one CustomBannerStackState through a composition local: ProvideLocalBannerStackState
 * creates it, and any descendant reads it through LocalBannerStackState.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.infoview

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import de.ixmevex.bentleyui.components.NotificationBannerStackState

/**
 * A tracked local, so only its readers recompose when a different state is provided; with no
 * provider, the default factory throws.
 */
val LocalBannerStackState = compositionLocalOf { defaultBannerStackState() }

private fun defaultBannerStackState(): CustomBannerStackState {
    error("No BannerStackState provided!")
}

@Composable
fun ProvideLocalBannerStackState(content: @Composable () -> Unit) {
    // remember keeps the same state, and its queued banners, across recompositions of this
    // provider.
    val state = remember {
        CustomBannerStackState(
            bannerStackState = NotificationBannerStackState(),
        )
    }

    CompositionLocalProvider(LocalBannerStackState provides state) {
        content()
    }
}
