/*
 * Renders a fixed-height header whose content depends on the NavigationBarType variant. One
 * variant shows a back arrow with a tappable title pushed to the end. The other shows a back arrow
 * beside a centred upper-case title and an optional subtitle. BentleyNavigationBar sets the
 * height, background and a shadow limited to the bottom edge, and each private row fills that
 * space with the values taken from the variant.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.bentley

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.GenericShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import de.ixmevex.bentleyui.components.BentleyIcon
import de.ixmevex.bentleyui.components.BentleyText
import de.ixmevex.bentleyui.theme.BentleyTheme
import de.ixmevex.bentleyui.theme.BentleyTypography
import de.ixmevex.bentleyui.theme.Spacings
import technology.cariad.cat.remoteparkassist.bentleyplugin.R
import technology.cariad.cat.remoteparkassist.bentleyplugin.theme.bentley.BentleyRpaDimensions
import technology.cariad.cat.remoteparkassist.bentleyplugin.theme.bentley.navigationBarBackground
import technology.cariad.cat.remoteparkassist.bentleyplugin.theme.bentley.navigationBarSubtitle
import technology.cariad.cat.remoteparkassist.bentleyplugin.theme.bentley.navigationBarTitle

/**
 * When the back button is disabled, the arrow is left out entirely rather than greyed, so nothing
 * is reserved in its place.
 */
@Composable
private fun BackButtonWithEndTitleText(
    title: String,
    isBackButtonEnabled: Boolean,
    onTitleClicked: () -> Unit,
    onBackClicked: () -> Unit = { },
) {
    Row(
        modifier =
        Modifier
            .fillMaxWidth()
            .height(BentleyRpaDimensions.headerHeight)
            .padding(horizontal = Spacings.Medium, vertical = Spacings.ExtraSmall),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (isBackButtonEnabled) {
            BentleyIcon(R.drawable.ic_back, modifier = Modifier.clickable(onClick = onBackClicked))
        }
        // The weighted spacer takes all free width, pushing the title to the end whether or not
        // the arrow is present.
        Spacer(modifier = Modifier.weight(1f))
        BentleyText(
            title,
            modifier = Modifier.clickable(onClick = onTitleClicked),
            typography =
            BentleyTypography.mediumNormal.withColor(
                BentleyTheme.colors.navigationBarTitle,
            ),
        )
    }
}

/**
 * Unlike the end-title row, the arrow is always laid out and only disabled, so the centred title
 * does not shift when the flag changes.
 */
@Composable
private fun BackButtonWithTitleTexts(
    title: String,
    subtitle: String?,
    isBackButtonEnabled: Boolean,
    onBackClicked: () -> Unit,
) {
    Row(
        modifier =
        Modifier
            .fillMaxWidth()
            .height(BentleyRpaDimensions.headerHeight)
            .padding(horizontal = Spacings.SmallMedium, vertical = Spacings.ExtraSmall),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The flag goes to both the click modifier and the icon, so a disabled arrow ignores taps
        // and the icon is told it is disabled.
        BentleyIcon(R.drawable.ic_back, modifier = Modifier.clickable(enabled = isBackButtonEnabled, onClick = onBackClicked), enabled = isBackButtonEnabled)

        // Weight 1 gives the column all the width left between the arrow and the trailing spacer.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            BentleyText(title.uppercase(), typography = BentleyTypography.h3.withColor(BentleyTheme.colors.navigationBarTitle))
            // Null, empty or whitespace-only subtitles add no second line, so a subtitle of " "
            // shows the title alone.
            if (!subtitle.isNullOrBlank()) {
                BentleyText(
                    subtitle,
                    typography = BentleyTypography.tiny.withColor(BentleyTheme.colors.navigationBarSubtitle),
                )
            }
        }
        // This icon-sized spacer balances the arrow on the left, so the title column sits centred
        // across the bar rather than in the space after the arrow.
        Spacer(
            modifier =
            Modifier
                .width(BentleyRpaDimensions.iconSize)
                .height(BentleyRpaDimensions.iconSize),
        )
    }
}

@Composable
fun BentleyNavigationBar(
    modifier: Modifier = Modifier,
    type: NavigationBarType,
    showProgress: Boolean = false,
) {
    Column(
        modifier =
        modifier
            .height(BentleyRpaDimensions.headerHeight)
            .bottomShadow(BentleyRpaDimensions.handleHeight)
            .background(BentleyTheme.colors.navigationBarBackground),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Each variant's fields are passed straight to its row, and only the end-text variant
        // carries a title click handler.
        when (type) {
            is NavigationBarType.BackEndTextButtonNavigationBar ->
                BackButtonWithEndTitleText(
                    type.title,
                    type.isBackButtonEnabled,
                    type.onTitleClicked,
                    type.onBackClicked,
                )

            is NavigationBarType.TitleSubtitleWithBackButtonNavigationBar ->
                BackButtonWithTitleTexts(
                    type.title,
                    type.subtitle,
                    type.isBackButtonEnabled,
                    type.onBackClicked,
                )
        }
    }
}

/**
 * The clip is applied before the shadow, so any shadow that falls outside bottomShadowShape is cut
 * and only the part below the bar remains.
 */
private fun Modifier.bottomShadow(elevation: Dp) =
    this
        .clip(GenericShape { size, layoutDirection -> bottomShadowShape(size, layoutDirection) })
        .shadow(elevation)

/**
 * With no moveTo, the path starts at the top-left origin, and after implicit closing it forms a
 * rectangle exactly the bar's width. It runs from the top edge down to Float.MAX_VALUE, so nothing
 * above or beside the bar is kept.
 */
private fun Path.bottomShadowShape(
    size: Size,
    layoutDirection: LayoutDirection,
) {
    lineTo(size.width, 0f) // top right
    lineTo(size.width, Float.MAX_VALUE) // extended bottom right
    lineTo(0f, Float.MAX_VALUE) // extended bottom left
}
