/*
 * Draws the SPIN entry dialog as a centred card over a full-width tinted backdrop, and swaps in a
 * cooldown view while a cooldown is active. A tap on the backdrop calls onDismiss, but taps on the
 * card are swallowed. When the result is invalid and the SPIN is empty, the card shakes
 * horizontally. The entry view shows the message and then either a spinner or SPINDots with an
 * error line. The cooldown view hides the keyboard and shows the remaining time, re-formatted
 * whenever the observed value changes.
 */
package uk.co.obtenix.mybentley.spin.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.keyframes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fullstory.compose.fsExclude

import de.ixmevex.compose.theme.BentleyTheme
import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.theme.Spacings
import de.ixmevex.compose.widgets.BentleyButton
import de.ixmevex.compose.widgets.BentleyCircularProgressIndicator
import de.ixmevex.compose.widgets.BentleyCircularProgressIndicatorSize
import de.ixmevex.compose.widgets.BentleyStringText
import de.ixmevex.compose.widgets.Divider
import de.ixmevex.compose.widgets.HorizontalSpacer2XS
import de.ixmevex.compose.widgets.VerticalSpacerM
import de.ixmevex.compose.widgets.VerticalSpacerS
import de.ixmevex.compose.widgets.VerticalSpacerXL
import de.ixmevex.viewbinders.observeAsState

import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.formatter.DurationFormatter
import uk.co.obtenix.mybentley.common.formatter.DurationUnit
import uk.co.obtenix.mybentley.spin.ui.viewmodel.SpinViewModel
import uk.co.obtenix.mybentley.util.kotlin.composeString

/**
 * Horizontal gap kept between the screen edges and the dialog card.
 */
private val ScreenPadding = 52.dp
/**
 * Diameter of the spinner that replaces the SPIN dots while loading.
 */
private val IndicatorSize = 33.dp


/**
 * Root composable: the outer Box acts as a dismissible backdrop, and the inner Surface holds
 * whichever dialog body the UI state selects.
 */
@Composable
fun SpinDialogScreen(
    uiState: SpinDialogUiState,
    onDismiss: () -> Unit,
    onValueChange: (String) -> Unit
) {

    // Shake animation when the SPIN is invalid and empty
    val shakeOffsetX = remember { Animatable(0f) }
    // Shakes only when both checks hold, so an invalid result with digits still entered shows the
    // error text without shaking. If the condition turns false, the effect leaves composition and
    // any running shake is cancelled.
    if (uiState.result == SpinViewModel.SPINResult.SPIN_INVALID && uiState.spin.isEmpty()) {
        LaunchedEffect(uiState.result) {
            // Resets to rest first, so a shake that was cut off part way restarts from zero
            // instead of jumping.
            shakeOffsetX.snapTo(0f)
            shakeOffsetX.animateTo(
                targetValue = 0f,
                animationSpec = keyframes {
                    // Offset in dp over 320 ms in 80 ms steps: 0, -12, 20, -12, 0. The last
                    // keyframe equals targetValue, so the card always ends where it started.
                    durationMillis = 320
                    0f   at 0
                    -12f at 80
                    20f  at 160
                    -12f at 240
                    0f   at 320
                }
            )
        }
    } else {
        LaunchedEffect(Unit) {
            shakeOffsetX.snapTo(0f)
        }
    }

    // The whole backdrop dismisses on tap with no ripple. verticalScroll lets a card taller than
    // the screen scroll rather than be clipped.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) { onDismiss() }
            .background(BentleyTheme.colors.overlayBackground)
            .padding(horizontal = ScreenPadding)
            .verticalScroll(rememberScrollState()),
        contentAlignment = Alignment.Center
    ) {
        // The empty clickable consumes taps inside the card, so they never reach the backdrop's
        // dismiss handler. The offset applies the current shake value in dp.
        Surface(
            modifier = Modifier
                .background(BentleyTheme.colors.dialogBackground)
                .offset(x = shakeOffsetX.value.dp)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) { }
        ) {
            // Cooldown takes precedence: while it is active, the entry view is not composed at
            // all, whatever the result or loading state.
            when {
                uiState.isCoolDownActive  -> SPINCoolDownDialog(uiState,onDismiss)
                else              -> SpinDialog(uiState,onDismiss,onValueChange)
            }
        }
    }
}

@Composable
fun SpinDialog(
    uiState: SpinDialogUiState,
    onDismiss: () -> Unit,
    onValueChange: (String) -> Unit
) {
    // The whole entry column, including the dots that reflect typed digits, is wrapped in
    // FullStory's fsExclude.
    Column(
        modifier = Modifier
            .background(BentleyTheme.colors.dialogBackground)
            .fsExclude(),

        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        VerticalSpacerM()

        BentleyStringText(
            text = composeString(R.string.spin_dialog_title),
            typography = BentleyTypography.h3
        )

        VerticalSpacerS()

        BentleyStringText(
            text = uiState.message,
            modifier = Modifier.padding(horizontal = Spacings.spacing16),
            typography = BentleyTypography.statusLabelModule,
            textAlign = TextAlign.Center,
        )

        VerticalSpacerM()

        // While loading, the spinner replaces both the dots and any error line, so no input is
        // shown until loading ends.
        if (uiState.isLoading) {
            BentleyCircularProgressIndicator(
                size = BentleyCircularProgressIndicatorSize.Custom(IndicatorSize)
            )
        } else {
            SPINDots(uiState, onValueChange)

            // The error line depends only on the result, not on whether the SPIN is empty.
            if (uiState.result == SpinViewModel.SPINResult.SPIN_INVALID) {
                VerticalSpacerM()

                BentleyStringText(
                    text = composeString(R.string.spin_invalid_message),
                    typography = BentleyTypography.label.withColor(BentleyTheme.colors.errorText)
                )

                VerticalSpacerM()
            }
        }

        VerticalSpacerM()

        Divider()

        // Same callback as the backdrop tap, so both ways out behave identically.
        BentleyButton(
            text = composeString(R.string.spin_dialog_dismiss),
            onClick = onDismiss,
            buttonType = BentleyButton.Dialog
        )
    }
}


/**
 * Cooldown body: no input, just an explanation, a live remaining-time readout and a dismiss
 * button.
 */
@Composable
fun SPINCoolDownDialog(
    uiState: SpinDialogUiState,
    onDismiss: () -> Unit
) {
    val keyboardController = LocalSoftwareKeyboardController.current

    // Keyed on Unit, so the effect runs once each time this view enters composition. It closes a
    // keyboard left open from SPIN entry; if there is no controller, nothing happens.
    LaunchedEffect(Unit) {
        keyboardController?.hide()
    }
    
    val remaining = uiState.remainingTimeInMilliseconds.observeAsState()

    // Keyed on the observed value as Long, so both strings are rebuilt whenever the remaining time
    // changes. Both use identical formatter settings (second unit, up to hours, at most two units)
    // and differ only in the second argument passed to formatDuration.
    val remainingTimeText = remember(remaining.value) {
        mutableStateOf(
            DurationFormatter(
                timeInMs = remaining.value,
                minUnit = DurationUnit.Second,
                maxUnit = DurationUnit.Hour,
                unitCount = 2
            ).formatDuration(ApplicationContextProvider.applicationContext, 34)
        )
    }

    val remainingTimeIntervalLabel = remember(remaining.value) {
        mutableStateOf(
            DurationFormatter(
                timeInMs = remaining.value,
                minUnit = DurationUnit.Second,
                maxUnit = DurationUnit.Hour,
                unitCount = 2
            ).formatDuration(ApplicationContextProvider.applicationContext, 144)
        )
    }

    // safeDrawingPadding keeps the cooldown content clear of system bars and cutouts.
    Column(
        modifier = Modifier
            .background(BentleyTheme.colors.dialogBackground)
            .safeDrawingPadding()
            .padding(horizontal = Spacings.spacing16),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        VerticalSpacerM()

        BentleyStringText(
            text = composeString(R.string.spin_dialog_title),
            typography = BentleyTypography.h3
        )

        VerticalSpacerS()

        BentleyStringText(
            text = composeString(R.string.spin_cooldown_description),
            typography = BentleyTypography.statusLabelModule,
            textAlign = TextAlign.Center
        )

        VerticalSpacerXL()

        // The first string is shown large at 30sp, with the second as a smaller label beside it on
        // the same baseline row.
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            BentleyStringText(
                text = remainingTimeText.value,
                typography = BentleyTypography.label.withTextSize(30.sp)
            )
            HorizontalSpacer2XS()
            BentleyStringText(
                text = remainingTimeIntervalLabel.value,
                typography = BentleyTypography.label
            )
        }

        VerticalSpacerXL()

        // Uses the secondary button style with bottom padding, unlike the divider-topped dialog
        // button in the entry view.
        BentleyButton(
            text = composeString(R.string.spin_cooldown_dismiss),
            onClick = onDismiss,
            buttonType = BentleyButton.Secondary,
            modifier = Modifier.padding(bottom = Spacings.spacing16)
        )
    }
}
