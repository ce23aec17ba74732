/*
 * Shows only a full-screen progress indicator with a translated overlay text. It takes just a
 * modifier and has no buttons or callbacks, so the caller alone decides when to replace it.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.screens.parkingfinished

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import de.ixmevex.bentleyui.components.fullScreenProgressIndicator

import technology.cariad.cat.remoteparkassist.bentleyplugin.translate

@Composable
fun VariantWaitingScreen(
    modifier: Modifier
) {
    fullScreenProgressIndicator(
        modifier = modifier,
        text = translate("parking_finished_shutdown_overlay_text")
    )
}
