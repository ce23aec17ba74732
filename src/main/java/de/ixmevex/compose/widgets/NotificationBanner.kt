/*
 * Renders a dismissible notification banner in Compose from a Banner, which is an Error, Feedback
 * or Information value. The extension functions map each kind to its title, message, optional
 * action, icon and close-button flag, and both the layout composables and the spoken description
 * read from them. NotificationBanner owns the visibility transition and a coroutine scope. Every
 * dismissal path (close button, action click, timed auto dismiss) runs the same closeScreen
 * routine: fade out, short wait, the banner's onDismiss, then the caller's removeBanner. The top
 * padding animates toward a value chosen by insetsMode.
 */
package de.ixmevex.compose.widgets

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import de.ixmevex.compose.R
import de.ixmevex.compose.theme.BentleyElevations
import de.ixmevex.compose.theme.BentleyTheme
import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.theme.Spacings
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Builds one spoken string from title, message and action label, skipping null parts. For example,
 * title "Offline", message "Retry later" and label "Retry" give "Offline. Retry later. Retry.",
 * while a Feedback banner yields only its message.
 */
fun Banner.getContentDescription(): String {
    val stringBuilder = StringBuilder().apply {
        val title = getTitle()
        if (title != null) {
            append("$title. ")
        }
        append(getMessage())
        getAction()?.let {
            val actionTitle = it.label
            if (actionTitle != null) {
                append(". $actionTitle.")
            }
        }
    }
    return stringBuilder.toString()
}

/**
 * Feedback banners have neither a close button nor an action, so in this file they can only go
 * away through the timed dismiss when autoDismiss is set.
 */
fun Banner.showsCloseButton(): Boolean {
    return when (this) {
        is Banner.Error -> true
        is Banner.Feedback -> false
        is Banner.Information -> true
    }
}

fun Banner.getIconResource(): Int? {
    return when (this) {
        is Banner.Error -> R.drawable.ic_info_circle
        is Banner.Feedback -> null
        is Banner.Information -> null
    }
}

fun Banner.getAction(): Banner.Action? {
    return when (this) {
        is Banner.Error -> action
        is Banner.Feedback -> null
        is Banner.Information -> action
    }
}

fun Banner.getMessage(): String {
    return when (this) {
        is Banner.Error -> message
        is Banner.Feedback -> message
        is Banner.Information -> message
    }
}

fun Banner.getTitle(): String? {
    return when (this) {
        is Banner.Error -> title
        is Banner.Feedback -> null
        is Banner.Information -> title
    }
}

@Composable
fun BannerContent(
    banner: Banner,
    padding: Dp,
    onClose: () -> Unit
) {
    // The top padding is the animated inset value from NotificationBanner, so the whole row slides
    // when that value changes.
    Row(
        modifier = Modifier.padding(top = padding),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        // onClose is passed as the action callback, so tapping the action starts the dismissal
        // before the action's own onClick runs.
        BannerTextContent(banner, onClose)
        CloseButton(banner, onClose)
    }
}

@Composable
fun RowScope.BannerTextContent(
    banner: Banner,
    onAction: () -> Unit
) {
    // weight(1f) gives the text all width left over after the close button, keeping the button at
    // the row's end.
    Column(
        modifier = Modifier
            .weight(1f)
            .padding(start = Spacings.spacing16, top = Spacings.spacing16),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        banner.getTitle()?.let {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon is drawn only inside the title row, so an Error banner without a title
                // shows no icon.
                banner.getIconResource()?.let { icon ->
                    BentleyIcon(icon, tint = BentleyTheme.colors.notificationContent)
                    HorizontalSpacerS()
                }
                // The title is capped at two lines, while the message below has no line limit.
                BentleyStringText(
                    it,
                    maxLines = 2,
                    typography = BentleyTypography.label.withColor(BentleyTheme.colors.notificationContent)
                        .withFontWeight(FontWeight.Bold)
                )
            }
        }
        BentleyStringText(
            banner.getMessage(),
            typography = BentleyTypography.label.withColor(BentleyTheme.colors.notificationContent)
        )
        banner.getAction()?.let {
            VerticalSpacer2XS()
            ClickableText(
                text = it.label,
                onClick = {
                    onAction.invoke()
                    it.onClick.invoke()
                },
                typography = BentleyTypography.label.withColor(BentleyTheme.colors.notificationContent)
            )
        }
        VerticalSpacerM()
    }
    // Keeps a gap between the text column and the close button, or the row edge when there is no
    // button.
    HorizontalSpacerM()
}

@Composable
fun CloseButton(banner: Banner, onClose: () -> Unit) {
    if (banner.showsCloseButton()) {
        BentleyIconButton(
            icon = R.drawable.ic_times,
            onClick = onClose,
            color = BentleyTheme.colors.notificationContent,
            buttonSize = 20.dp,
            contentDescription = "Close"
        )
    }
}

@Composable
fun NotificationBanner(
    insetsMode: Int,
    notification: Banner,
    removeBanner: (banner: Banner) -> Unit,
    modifier: Modifier = Modifier
) {
    // Mode 0 offsets the banner by the system bar insets, any other mode by a fixed spacing
    val topOffsetDp = when (insetsMode) {
        0 -> WindowInsets.systemBars.asPaddingValues().calculateTopPadding()
        else -> Spacings.spacing12
    }

    // When insetsMode or the system bar insets change, the padding animates to the new value
    // instead of jumping.
    val paddingState = animateDpAsState(targetValue = topOffsetDp)
    // Starts hidden with target visible, so AnimatedVisibility plays the enter fade on first show;
    // remember keeps this state across recompositions.
    val visibility = remember { MutableTransitionState(false).apply { targetState = true } }
    val scope = rememberCoroutineScope()
    // Setting the target to false starts the 250 ms fade-out. The 250 ms delay lets it finish
    // before onDismiss and then removeBanner run, in that order.
    val closeScreen = {
        scope.launch {
            visibility.targetState = false
            delay(250)
            notification.onDismiss?.invoke()
            removeBanner(notification)
        }
    }

    if (notification.autoDismiss) {
        // Keyed on Unit, this runs once while the banner stays in composition and closes it after
        // 4000 ms. It is cancelled if the banner leaves composition first.
        LaunchedEffect(Unit) {
            delay(4000)
            closeScreen()
        }
    }

    Box(modifier = modifier) {
        // The enter fade waits 100 ms and then lasts 250 ms; the exit fade starts at once.
        AnimatedVisibility(
            visibleState = visibility,
            enter = fadeIn(animationSpec = tween(durationMillis = 250, delayMillis = 100)),
            exit = fadeOut(animationSpec = tween(durationMillis = 250, delayMillis = 0))
        ) {
            // The surface is focusable and carries the combined description, so accessibility
            // services can announce the whole banner as one element.
            Surface(
                modifier = Modifier
                    .focusable()
                    .semantics(mergeDescendants = true) {
                        contentDescription = notification.getContentDescription()
                    },
                color = backgroundColor(notification),
                shadowElevation = BentleyElevations.highElevation
            ) {
                BannerContent(notification, paddingState.value) {
                    closeScreen()
                }
            }
        }
    }
}

@Composable
fun backgroundColor(banner: Banner): Color {
    // The when is exhaustive over Sentiment, so adding a sentiment needs a colour branch here.
    return when (banner.sentiment) {
        Banner.Sentiment.IMPORTANT -> BentleyTheme.colors.notificationImportant
        Banner.Sentiment.REGULAR -> BentleyTheme.colors.notificationRegular
    }
}
