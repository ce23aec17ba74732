/*
 * Renders the shared banner stack centred in a Box, using the state taken from
 * LocalBannerStackState.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.infoview

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import de.ixmevex.bentleyui.components.NotificationBannerStack

@Composable
fun InfoViewContainer(modifier: Modifier) {
    // Throws IllegalStateException unless an ancestor called ProvideLocalBannerStackState.
    val viewModel = LocalBannerStackState.current
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        NotificationBannerStack(viewModel.bannerStackState)
    }
}
