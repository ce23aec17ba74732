/*
 * Draws a dismissible remote-park-assist banner as either an information or a warning card.
 * RpaBannerBox reads the banner's type, icon, tint, title, text and closeable flag and passes them
 * as composable slots to InfoBox or WarningBox. Those two containers share one layout and differ
 * only in background colour and spacing. The close button removes the banner through the shared
 * banner stack state from LocalBannerStackState, so its removal is decided outside this card.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.infoview

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.dp
import de.ixmevex.bentleyui.components.BentleyIcon
import de.ixmevex.bentleyui.components.BentleyIconButton
import de.ixmevex.bentleyui.components.BentleyText
import de.ixmevex.bentleyui.theme.BentleyTheme
import de.ixmevex.bentleyui.theme.BentleyTypography
import de.ixmevex.bentleyui.theme.Spacings
import de.ixmevex.bentleyui.theme.paddingHorizontalMedium
import de.ixmevex.bentleyui.theme.paddingVerticalMedium
import technology.cariad.cat.remoteparkassist.bentleyplugin.R

/**
 * The default typography values use the banner's own typography first. The member call binds
 * tighter than the elvis operator, so withColor only recolours the fallback, and a banner-supplied
 * typography keeps its own colour.
 */
@Composable
fun RpaBannerBox(
    modifier: Modifier,
    banner: BentleyRpaBanner,
    titleTypography: BentleyTypography = banner.titleTypography ?: BentleyTypography.smallBold
        .withColor(BentleyTheme.colors.textColor),
    textTypography: BentleyTypography = banner.textTypography ?: BentleyTypography.smallNormal
        .withColor(BentleyTheme.colors.textColor)
) {
    // The stack state is read during composition so the close-button lambdas below can capture it;
    // clicking removes this exact banner instance from the stack.
    val state = LocalBannerStackState.current
    when (banner.type) {
        RpaBannerType.INFORMATION -> {
            // Both branches pass detailInline = true, so the text always sits under the title
            // beside the icon rather than below the whole row. Null icon, title or text leave
            // their slot empty.
            InfoBox(
                modifier,
                detailInline = true,
                icon = {
                    banner.iconResource?.let { BentleyIcon(it, color = banner.tint) }
                },
                dismissButton = {
                    if (banner.isCloseable) {
                        // The close button appears only when the banner is closeable, sized 24.dp
                        // and tinted like the icon.
                        BentleyIconButton(
                            R.drawable.ic_close,
                            onClick = { state.removeBanner(banner) },
                            color = banner.tint,
                            size = 24.dp
                        )
                    }
                },
                title = {
                    banner.title?.let { BentleyText(it, typography = titleTypography) }
                },
                detail = {
                    banner.text?.let { BentleyText(it, typography = textTypography) }
                }
            )
        }

        // The warning branch fills the same slots as the information branch; only the container
        // differs.
        RpaBannerType.WARNING -> {
            WarningBox(
                modifier,
                detailInline = true,
                icon = {
                    banner.iconResource?.let { BentleyIcon(it, color = banner.tint) }
                },
                dismissButton = {
                    if (banner.isCloseable) {
                        BentleyIconButton(
                            R.drawable.ic_close,
                            onClick = { state.removeBanner(banner) },
                            color = banner.tint,
                            size = 24.dp
                        )
                    }
                },
                title = { banner.title?.let { BentleyText(it, typography = titleTypography) } },
                detail = { banner.text?.let { BentleyText(it, typography = textTypography) } }
            )
        }
    }
}
@Composable
fun WarningBox(
    modifier: Modifier,
    detailInline: Boolean,
    icon: @Composable (() -> Unit) = {},
    dismissButton: @Composable (() -> Unit) = {},
    title: @Composable (() -> Unit) = {},
    detail: @Composable () -> Unit = {}
) {
    // The caller's modifier is applied before the shadow and background, so any size or padding it
    // sets lies outside the drawn card.
    Box(
        modifier = modifier
            .shadow(5.dp)
            .background(BentleyTheme.colors.accentColor),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .paddingHorizontalMedium()
                .paddingVerticalMedium(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Inside the row the text column takes weight 1f, so it gets all width left after the
            // icon and the dismiss button, which keeps the button at the end edge.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Spacings.SmallMedium),
                verticalAlignment = Alignment.CenterVertically
            ) {
                icon()
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    title()
                    // Exactly one of the two detail calls runs. With detailInline the detail is
                    // drawn under the title in the weighted column; otherwise it spans the full
                    // width below the row.
                    if (detailInline) detail()
                }
                dismissButton()
            }
            if (!detailInline) detail()
        }
    }
}

/**
 * InfoBox has the same slot layout as WarningBox, but uses the info background colour and small
 * spacing, both between row items and between stacked items.
 */
@Composable
fun InfoBox(
    modifier: Modifier,
    detailInline: Boolean,
    icon: @Composable (() -> Unit) = {},
    dismissButton: @Composable (() -> Unit) = {},
    title: @Composable (() -> Unit) = {},
    detail: @Composable () -> Unit = {}
) {
    Box(
        modifier = modifier
            .shadow(5.dp)
            .background(BentleyTheme.colors.surfaceColor),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .paddingHorizontalMedium()
                .paddingVerticalMedium(),
            verticalArrangement = Arrangement.spacedBy(Spacings.Small, Alignment.CenterVertically),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Spacings.Small),
                verticalAlignment = Alignment.CenterVertically
            ) {
                icon()
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(Spacings.Small, Alignment.CenterVertically),
                    horizontalAlignment = Alignment.Start
                ) {
                    title()
                    if (detailInline) detail()
                }
                dismissButton()
            }
            if (!detailInline) detail()
        }
    }
}
