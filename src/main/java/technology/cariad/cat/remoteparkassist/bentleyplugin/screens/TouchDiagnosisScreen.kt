/*
 * Shows a touch-diagnosis screen with a centered title, a scrollable list of bulleted info
 * paragraphs and a long-press button held at the bottom. The public composable collects the
 * closable, unlock-enabled, in-progress and error flows from TouchDiagnosisViewModel, shows the
 * error banner, and passes plain values and callbacks to a private stateless overload. Touch down,
 * touch up and touch cancel on the button call startUnlock, finishUnlock and cancelUnlock, and the
 * back action calls closeRPAModule. The scaffold shows its loading state for as long as the unlock
 * is in progress.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import de.ixmevex.bentleyui.components.BentleyButton
import de.ixmevex.bentleyui.components.BentleyText
import de.ixmevex.bentleyui.theme.BentleyTheme
import de.ixmevex.bentleyui.theme.BentleyTypography
import de.ixmevex.bentleyui.theme.Spacings
import de.ixmevex.bentleyui.theme.paddingHorizontalMedium
import technology.cariad.cat.remoteparkassist.bentleyplugin.screens.drive.ManageVehicleStatusErrorBanner
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.BentleyScreenScaffold
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.FuSiScaffold
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.bentley.BentleyLongPressButton
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.bentley.BentleyRpaLongPressButtonType
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.bentley.NavigationBarType
import technology.cariad.cat.remoteparkassist.bentleyplugin.theme.bentley.rpaPluginTextColor
import technology.cariad.cat.remoteparkassist.bentleyplugin.rpaStringResource
import technology.cariad.cat.remoteparkassist.plugin.viewmodel.TouchDiagnosisViewModel

/**
 * Translation keys for the info paragraphs, rendered in list order with one bullet row per key, so
 * adding a key adds a row.
 */
private val touchDiagnosisInfoTextKeys = listOf(
    "touch_diagnosis_info_text_0",
    "touch_diagnosis_info_text_1",
    "touch_diagnosis_info_text_2",
    "touch_diagnosis_info_text_3"
)

@Composable
private fun BulletPoint(modifier: Modifier, topPadding: Dp) {
    // Negative padding is not accepted by Compose padding, so topPadding is clamped to zero first;
    // the dot is a Spacings.ExtraSmall square clipped to a circle in the accent color.
    Box(modifier.padding(top = topPadding.coerceAtLeast(0.dp)).size(Spacings.ExtraSmall).background(
        color = BentleyTheme.colors.accentColor,
        shape = CircleShape
    ))
}

@Composable
private fun TouchDiagnosisBody(modifier: Modifier) {
    Column(
        modifier = modifier
    ) {
        BentleyText(
            text = rpaStringResource("touch_diagnosis_title"),
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
            typography = BentleyTypography.h1.withColor(BentleyTheme.colors.rpaPluginTextColor)
        )
        Spacer(Modifier.height(Spacings.Large))
        // Only this paragraph list scrolls, and the title above stays in place; Spacings.Medium
        // separates consecutive rows.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(Spacings.Medium)
        ) {
            touchDiagnosisInfoTextKeys.forEach {
                // Each key is passed untranslated; the row element performs the translation.
                TouchDiagnosisBodyElement(Modifier.fillMaxWidth(), it)
            }
        }
    }
}

@Composable
private fun TouchDiagnosisBodyElement(modifier: Modifier, text: String) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(Spacings.Small)
    ) {

        // These three values are remembered per row and survive recomposition; they start at zero
        // until the text has been measured and laid out.
        var firstLineHeight by remember { mutableFloatStateOf(0f) }
        var measuredTextHeight by remember { mutableIntStateOf(0) }
        var textLinesHeight by remember { mutableFloatStateOf(0f) }
        // The text parameter is a translation key, not display text.
        val translatedText = rpaStringResource(text)
        // The dot sits at the row's top edge and is shifted down by Spacings.Small, which places
        // it near the first text line.
        BulletPoint(Modifier.align(Alignment.Top), Spacings.Small)
        BentleyText(
            text = translatedText, modifier = Modifier
                .weight(1f)
                .onSizeChanged { measuredTextHeight = it.height },
            // Records the height of all lines and of the first line once the text is laid out
            onTextLayout = { result ->
                textLinesHeight = result.getLineBottom(result.lineCount - 1) - result.getLineTop(0)
                firstLineHeight = result.getLineBottom(0) - result.getLineTop(0)
            },
            typography = BentleyTypography.mediumNormal.withColor(BentleyTheme.colors.rpaPluginTextColor)
        )
    }
}

@Composable
fun TouchDiagnosisScreen(
    modifier: Modifier,
    viewModel: TouchDiagnosisViewModel
) {

    // Each flow is collected as Compose state, so the screen recomposes whenever the view model
    // emits a new value.
    val closable by viewModel.isClosable.collectAsState()
    val unlockEnabled by viewModel.isUnlockActionEnabled.collectAsState()
    val unlockInProgress by viewModel.isUnlockActionInProgress.collectAsState()

    val error by viewModel.error.collectAsState()
    // The banner depends only on the current error value and is emitted before the screen content.
    ManageVehicleStatusErrorBanner(interruptionError = error)

    // The lambdas call the view model only when the button or back action fires, not during
    // composition.
    TouchDiagnosisScreen(
        modifier = modifier,
        closable = closable,
        unlockEnabled = unlockEnabled,
        unlockInProgress = unlockInProgress,
        onTouchDown = { viewModel.startUnlock() },
        onTouchUp = { viewModel.finishUnlock() },
        onTouchCanceled = { viewModel.cancelUnlock() },
        onBackClicked = { viewModel.closeRPAModule() }
    )
}

/**
 * Stateless form of the screen, driven entirely by its parameters, so it can be composed without a
 * view model.
 */
@Composable
private fun TouchDiagnosisScreen(
    modifier: Modifier,
    closable: Boolean,
    unlockEnabled: Boolean,
    unlockInProgress: Boolean,
    onTouchDown: () -> Unit,
    onTouchUp: () -> Unit,
    onTouchCanceled: () -> Unit,
    onBackClicked: () -> Unit
) {
    // The back button is enabled only while closable is true. The progress bar follows
    // unlockInProgress, and the content does not scroll.
    BentleyScreenScaffold(
        modifier = modifier,
        navigationBarType = NavigationBarType.TitleSubtitleWithBackButtonNavigationBar(
            title = rpaStringResource("plugin_title"),
            isBackButtonEnabled = closable,
            onBackClicked = onBackClicked,
        ),
        showProgress = unlockInProgress,
        scrollable = false
    ) {
        Column(
            Modifier
                .fillMaxWidth()
                .paddingHorizontalMedium()
        ) {
            TouchDiagnosisBody(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Spacings.Medium)
                    .padding(vertical = Spacings.MediumLarge)
            )
            // weight(1f) gives this scaffold all the column height that the body leaves free.
            FuSiScaffold(
                Modifier
                    .fillMaxWidth()
                    .weight(1f)
            ) {
                // The button area is as tall as Spacings.Huge plus medium plus large and sits at
                // the bottom of the weighted scaffold.
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(Spacings.Huge + Spacings.Medium + Spacings.Large)
                        .align(Alignment.BottomCenter)
                ) {
                    // The inner box holds the button at the top of that area, so the remaining
                    // height stays empty below it.
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .align(Alignment.TopCenter)
                    ) {
                        // The translated label is uppercased with the default locale.
                        val buttonText = rpaStringResource("touch_diagnosis_button").uppercase()
                        // The button stays visible when unlockEnabled is false and is only
                        // disabled; its three touch callbacks are wired straight through to the
                        // view model actions.
                        BentleyLongPressButton(
                            modifier = Modifier.fillMaxWidth(),
                            type = BentleyRpaLongPressButtonType.TouchUpDownButton(
                                false,
                                buttonStyle = BentleyButton.Primary,
                                onTouchDown = onTouchDown,
                                onTouchUp = onTouchUp,
                                onTouchCanceled = onTouchCanceled
                            ),
                            enabled = unlockEnabled,
                            text = buttonText
                        )
                    }
                }
            }
        }
    }
}
