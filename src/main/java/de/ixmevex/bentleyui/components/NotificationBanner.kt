/*
 * Renders a notification banner that fades in when it first appears and fades out before it is
 * removed. NotificationBanner owns the visibility state and the close routine. It wraps that
 * routine in a BannerScope and passes it to BannerPresetContent, which lays out an icon, a text
 * column and a close button on a Surface tinted by the preset's sentiment. Only the first banner
 * is pushed below the status bar, using an animated top offset. Private helpers map each Preset
 * subtype to its title, message, action and icon, so the layout code never has to check subtypes
 * itself.
 */
package de.ixmevex.bentleyui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.graphics.Color

import de.ixmevex.bentleyui.R
import de.ixmevex.bentleyui.theme.BentleyElevations
import de.ixmevex.bentleyui.theme.BentleyTheme
import de.ixmevex.bentleyui.theme.BentleyTypography
import de.ixmevex.bentleyui.theme.Spacings

import kotlinx.coroutines.launch

@Composable
internal fun NotificationBanner(
    index: Int,
    notification: Banner,
    removeBanner: (Banner) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Only the banner at index 0 gets the status-bar inset as extra top offset; every other banner
    // targets 0.dp. A change of index animates the offset instead of jumping, so a banner that
    // moves from index 1 to 0 grows smoothly from 0 to the inset height.
    val height: State<Dp> = animateDpAsState(
        targetValue = if (index == 0) WindowInsets.statusBars.asPaddingValues().calculateTopPadding() else 0.dp,
        label = ""
    )

    // The state starts at false with a target of true, so AnimatedVisibility plays the enter fade
    // on first appearance. Because it is remembered, a later target of false plays the exit fade.
    val visibleState: MutableTransitionState<Boolean> =
        remember { MutableTransitionState(false).apply { targetState = true } }

    val coroutineScope = rememberCoroutineScope()

    // Fades the banner out, then notifies the banner's own callback and removes it.
    val closeScreen = {
        coroutineScope.launch {
            // Setting the target to false starts the 250 ms exit fade. The banner is removed from
            // its host after 250 ms, once the fade has finished. A null onDismiss is skipped,
            // and onDismiss always runs before removeBanner.
            visibleState.targetState = false
            kotlinx.coroutines.delay(timeMillis = 250L)
            notification.onDismiss?.invoke()
            removeBanner(notification)
        }
    }

    if (notification.autoDismiss) {
        // Keying on Unit starts the 4 s timer once each time this call enters composition, so
        // recomposition does not restart it. If the banner leaves composition earlier, the timer
        // is cancelled and closeScreen is never called.
        LaunchedEffect(key1 = Unit) {
            kotlinx.coroutines.delay(4000L)
            closeScreen()
        }
    }

    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // The enter fade waits 100 ms and then lasts 250 ms; the exit fade lasts 250 ms with no
        // delay.
        AnimatedVisibility(
            visibleState = visibleState,
            enter = fadeIn(tween(250, 100)),
            exit = fadeOut(tween(250))
        ) {
            // Both the close button and the auto-dismiss timer go through closeScreen, so each
            // close fades out, calls onDismiss and then removes the banner.
            val bannerScope = BannerScope(onCloseClicked = { closeScreen.invoke() })

            when (notification) {
                is Banner.Preset -> BannerPresetContent(
                    modifier = Modifier,
                    preset = notification,
                    topOffset = height.value.value,
                    scope = bannerScope
                )
            }
        }
    }
}

@Composable
private fun BannerPresetContent(
    modifier: Modifier = Modifier,
    preset: Banner.Preset,
    topOffset: Float,
    scope: BannerScope,
) {
    val background: Color = backgroundColor(preset)

    Surface(
        color = background,
        shadowElevation = BentleyElevations.MediumElevation
    ) {
        Row(
            modifier = modifier.padding(top = (topOffset + Spacings.Large.value).dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            BannerIcon(preset = preset)
            BannerTextContent(preset = preset, onCloseClicked = scope.onCloseClicked)
            CloseButton(preset = preset, onCloseClicked = scope.onCloseClicked)
        }
    }
}

@Composable
private fun backgroundColor(preset: Banner.Preset): Color = when (preset.sentiment) {
    // The background is chosen only by sentiment and never by subtype, so an Error and an
    // Information banner with the same sentiment share a color.
    Banner.Sentiment.IMPORTANT -> BentleyTheme.colors.accentColor
    Banner.Sentiment.REGULAR -> BentleyTheme.colors.surfaceColor
}

@Composable
private fun RowScope.BannerTextContent(
    modifier: Modifier = Modifier,
    preset: Banner.Preset,
    onCloseClicked: () -> Unit,
) {
    Column(
        modifier = modifier
            .weight(1f)
            .padding(horizontal = Spacings.Medium, vertical = 0.dp),
        verticalArrangement = Arrangement.SpaceAround,
        horizontalAlignment = Alignment.Start
    ) {
        // The title is optional and limited to two lines; the message below it is always shown and
        // has no line limit.
        titleText(preset)?.let {
            BentleyText(
                text = it,
                maxLines = 2,
                typography = BentleyTypography.smallNormal
                    .withColor(BentleyTheme.colors.onSurfaceColor)
                    .withFontWeight(FontWeight.Bold)
            )
        }
        BentleyText(
            text = messageText(preset),
            typography = BentleyTypography.smallNormal
                .withColor(BentleyTheme.colors.onSurfaceColor),
        )

        presetAction(preset)?.let {}
        VerticalSpacerM()
    }
    HorizontalSpacerM()
}

@Composable
private fun CloseButton(
    modifier: Modifier = Modifier,
    preset: Banner.Preset,
    onCloseClicked: () -> Unit
) {
    // The click handler is the closeScreen wrapper from BannerScope, so a click follows the same
    // fade-and-remove path as auto-dismiss.
    if (hasCloseButton(preset)) {
        BentleyIconButton(
            id = R.drawable.ic_close,
            onClick = onCloseClicked,
            modifier = modifier.padding(top = Spacings.ExtraSmall, end = Spacings.Medium),
            color = BentleyTheme.colors.onSurfaceColor,
            size = 14.dp
        )
    }
}

private fun hasCloseButton(preset: Banner.Preset): Boolean = when (preset) {
    is Banner.Information -> true
    is Banner.Error -> true
}

@Composable
private fun BannerIcon(modifier: Modifier = Modifier, preset: Banner.Preset) {
    // Information banners get no icon. Error banners use their own icon, or ic_error when that
    // icon is null.
    iconResId(preset)?.let {
        BentleyIcon(
            id = it,
            modifier = modifier.padding(start = Spacings.Medium, top = Spacings.ExtraSmall),
            color = BentleyTheme.colors.onSurfaceColor,
        )
    }
}

/**
 * The when over Preset has no else branch, so adding a new subtype stops this code from compiling
 * until every helper maps it.
 */
private fun titleText(preset: Banner.Preset): String? {
    return when (preset) {
        is Banner.Error -> preset.title
        is Banner.Information -> preset.title
    }
}

private fun messageText(preset: Banner.Preset): String {
    return when (preset) {
        is Banner.Error -> preset.message
        is Banner.Information -> preset.message
    }
}

private fun presetAction(preset: Banner.Preset): Banner.Action? {
    return when (preset) {
        is Banner.Error -> preset.action
        is Banner.Information -> preset.action
    }
}

private fun iconResId(preset: Banner.Preset): Int? {
    return when (preset) {
        is Banner.Information -> null
        is Banner.Error -> preset.icon ?: R.drawable.ic_error
    }
}
