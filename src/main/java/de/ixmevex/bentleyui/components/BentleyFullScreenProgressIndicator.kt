/*
 * Shows a blocking full-screen loading overlay. A Dialog hosts a background-filled box, with the
 * Large spinner in the center and an image drawn over the middle of the ring.
 */
package de.ixmevex.bentleyui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import de.ixmevex.bentleyui.R
import de.ixmevex.bentleyui.theme.BentleyTheme
import de.ixmevex.bentleyui.theme.Spacings

@Composable
fun BentleyFullScreenProgressIndicator(
    modifier: Modifier = Modifier,
    progressText: String? = null
) {
    // Turning off usePlatformDefaultWidth lets the content span the whole window. With both
    // dismiss flags off and an empty onDismissRequest, the overlay disappears only when the caller
    // stops composing it.
    val dialogProperties = DialogProperties(
        dismissOnBackPress = false,
        dismissOnClickOutside = false,
        usePlatformDefaultWidth = false
    )

    Dialog(
        onDismissRequest = {},
        properties = dialogProperties
    ) {
        BentleyProgressScreenContent(modifier, progressText)
    }
}

@Composable
private fun BentleyProgressScreenContent(
    modifier: Modifier,
    progressText: String?
) {
    // The padding is applied before the background, so the background color is inset by the small
    // vertical spacing.
    Box(
        modifier = modifier
            .fillMaxSize()
            .padding(vertical = Spacings.Small)
            .background(BentleyTheme.colors.backgroundColor),
        contentAlignment = Alignment.Center
    ) {
        BentleyCircularProgressIndicator(
            progressText = progressText,
            size = BentleyCircularProgressIndicatorSize.Large
        )

        // The image is sized to the Large ring's diameter. It is declared after the spinner, so it
        // draws on top and sits centered inside the ring.
        Image(
            modifier = Modifier.size(BentleyCircularProgressIndicatorSize.Large.diameter),
            painter = painterResource(id = R.drawable.progress_screen_center_image),
            contentDescription = "BentleyProgressScreenCenterImage"
        )
    }
}
