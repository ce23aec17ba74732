/*
 * Lays out the full-screen RPA view: a Box holding the screen for the current screen view model,
 * an overlay with a close action shown when RPA is only partially displayed, and, outside the Box,
 * the touch-grid dialog driven by showTouchPositionGrid. The overlay waits for a one-second delay
 * after first composition, so a brief partial display at start-up never shows it.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal.rpa.fragment

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.milliseconds
import technology.cariad.cat.remoteparkassist.plugin.internal.rpa.compose.NotFullscreenOverlay
import technology.cariad.cat.remoteparkassist.plugin.internal.rpa.compose.RPAScreen
import technology.cariad.cat.remoteparkassist.plugin.internal.rpa.fusigrid.FuSiGridFullscreenDialog
import technology.cariad.cat.remoteparkassist.plugin.viewmodel.RPAScreenViewModel

@Composable
internal fun RPAContent(
    rpaViewModel: RPAViewModel,
    rpaScreenViewModel: RPAScreenViewModel?
) {

    val showFuSiGridDialog = rpaViewModel.showTouchPositionGrid.collectAsStateWithLifecycle()

    // With testTagsAsResourceId set, the "RPA_CONTENT_SCREEN" tag is exposed as a resource id to
    // UI tests running outside Compose.
    var modifier: Modifier = Modifier
        .testTag(
            tag = "RPA_CONTENT_SCREEN"
        )
        .semantics(
            mergeDescendants = false
        ) {
            testTagsAsResourceId = true
        }
        .fillMaxSize()

    modifier = modifier.consumeAllPointerInputs()

    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        val partiallyDisplayed = rpaViewModel.isRPADisplayedPartially.collectAsStateWithLifecycle()
        val customScreenCreator = rpaViewModel.customScreenCreator.collectAsStateWithLifecycle()
        val backgroundSceneConfig = rpaViewModel.backgroundSceneConfig.collectAsStateWithLifecycle()

        val showNonFullScreenOverlayText = remember {
            mutableStateOf(false)
        }

        val delayElapsedState = remember {
            mutableStateOf(false)
        }

        // Keyed on Unit, so the one-second timer runs once each time this enters composition;
        // delayElapsedState then stays true.
        LaunchedEffect(Unit) {
            delay(1000.milliseconds)

            delayElapsedState.value = true
        }

        // Example: if partial display is reported at 300 ms, the overlay stays hidden until the
        // timer sets delayElapsedState at 1000 ms. If partial display later ends, this effect runs
        // again and hides the overlay.
        LaunchedEffect(
            partiallyDisplayed.value,
            delayElapsedState.value
        ) {
            showNonFullScreenOverlayText.value = partiallyDisplayed.value && delayElapsedState.value
        }

        if (rpaScreenViewModel != null) {

            // Nothing is drawn here unless both the screen view model and customScreenCreator are
            // non-null.
            customScreenCreator.value?.let { creator ->
                RPAScreen(
                    modifier = Modifier.fillMaxSize(),
                    rpaScreenViewModel = rpaScreenViewModel,
                    rpaScreenCreator = creator,
                    config = backgroundSceneConfig.value
                )
            }
        }

        val wouldShowNotFullScreenOverlay = showNonFullScreenOverlayText.value

        if (wouldShowNotFullScreenOverlay) {
            NotFullscreenOverlay(
                Modifier
                    .fillMaxSize()
            ) {
                // With no screen view model, the close action does nothing.
                rpaScreenViewModel?.closeRPAModule()
            }
        }
    }

    val wouldShowFuSiGridDialog = showFuSiGridDialog.value

    if (wouldShowFuSiGridDialog) {
        FuSiGridFullscreenDialog()
    }
}

/**
 * Consumes every pointer event that reaches this layout, so nothing below the RPA screen receives
 * it; the touches reach the RPA module through the window callback.
 */
private fun Modifier.consumeAllPointerInputs(): Modifier = pointerInput(Unit) {
    awaitPointerEventScope {
        while (true) {
            awaitPointerEvent().changes.forEach { it.consume() }
        }
    }
}
