/*
 * Shows only a full-screen progress indicator with a translated overlay text. It takes just a
 * modifier and has no buttons or callbacks, so the caller alone decides when to replace it.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.screens.parkingfinished

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import de.ixmevex.bentleyui.components.BentleyFullScreenProgressIndicator

import technology.cariad.cat.remoteparkassist.bentleyplugin.rpaStringResource

@Composable
fun VariantWaitingScreen(
    modifier: Modifier
) {
    BentleyFullScreenProgressIndicator(
        modifier = modifier,
        progressText = rpaStringResource("parking_finished_shutdown_overlay_text")
    )
}
