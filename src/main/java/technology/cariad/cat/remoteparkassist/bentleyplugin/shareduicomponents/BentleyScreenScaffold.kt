/*
 * Lays out a screen as an outer box holding a column. The column has an optional navigation bar,
 * then a content box that takes the remaining height, then trailing column content. Info banners
 * go to one of two places, chosen by infoViewMode. In DRIVE mode they are drawn inside the content
 * box, below the bar. In POPUP mode an overlay covers the whole screen. A null mode shows no
 * banners. The button variant passes a full-width BentleyButton as column content, so it sits
 * under the content area and never scrolls with it.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import de.ixmevex.bentleyui.components.BentleyButton
import de.ixmevex.bentleyui.components.BentleyLinearProgressIndicator
import de.ixmevex.bentleyui.theme.BentleyTheme
import de.ixmevex.bentleyui.theme.Spacings
import de.ixmevex.bentleyui.theme.paddingHorizontalMedium
import de.ixmevex.bentleyui.theme.paddingVerticalHuge
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.bentley.BentleyNavigationBar
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.bentley.NavigationBarType
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.infoview.InfoViewContainer
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.infoview.LocalBannerStackState
import technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.infoview.RpaBannerBox

/**
 * Screen Scaffold. This optional layer is provided to customize the layout of a screen.
 *
 * @param modifier The modifier to be applied to the layout.
 * @param isDark Uses a transparent background instead of the theme's background color.
 * @param navigationBarType Defines the layout of the top navigation bar; no navigation bar if null.
 * @param showProgress Show/hide a bentley linear progress indicator at the top of the content, below the top navigation bar.
 * @param scrollable Option to enable/disable vertical scrolling of the content.
 * @param infoViewMode Defines where info banners are shown.
 * @param columnContent The content to be displayed in the column below the content box.
 * @param content The content to be displayed inside the box.
 */
@Composable
fun BentleyScreenScaffold(
    modifier: Modifier,
    isDark: Boolean = false,
    navigationBarType: NavigationBarType?,
    showProgress: Boolean,
    scrollable: Boolean,
    infoViewMode: InfoViewViewMode? = InfoViewViewMode.DRIVE,
    columnContent: @Composable ColumnScope.() -> Unit = {},
    content: @Composable () -> Unit,
) {
    // The outer box is the stacking root. The column fills it, and in POPUP mode the info view
    // container is drawn over the column because it is added after it.
    Box(
        modifier = modifier
            .background(
                if (isDark) {
                    // A transparent background lets whatever lies behind the scaffold show through
                    // instead of the theme colour.
                    Color.Transparent
                } else {
                    BentleyTheme.colors.backgroundColor
                }
            ),
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize(),
        ) {
            // A null type leaves out the bar entirely, so the content box starts at the top.
            // showProgress goes to the bar and also drives the indicator below, so progress may
            // show in both places.
            navigationBarType?.let {
                BentleyNavigationBar(
                    modifier = Modifier.fillMaxWidth(),
                    type = navigationBarType,
                    showProgress = showProgress,
                )
            }
            // weight(1f) gives the content box all the height left after the bar and
            // columnContent. That keeps columnContent at the bottom and gives verticalScroll a
            // bounded height to scroll within.
            var contentModifier = Modifier
                .fillMaxWidth()
                .weight(1f)
            if (scrollable) {
                // The scroll state is remembered across recompositions, so the scroll position is
                // kept while the scaffold stays on screen.
                contentModifier = contentModifier.verticalScroll(rememberScrollState())
            }
            // Children of this box are stacked in call order. The progress indicator and the
            // banner therefore draw on top of content, both pinned to the top centre.
            Box(modifier = contentModifier) {
                content()
                if (showProgress) {
                    BentleyLinearProgressIndicator(modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.TopCenter)
                    )
                }
                // Only DRIVE places the banner inside the content box. POPUP uses the overlay
                // added after the column, and null shows no banner at all.
                if (infoViewMode == InfoViewViewMode.DRIVE) {
                    LocalBannerStackState.current.apply {
                        // Nothing is drawn while currentBanner is null, and a new banner recomposes
                        // this box to show it.
                        currentBanner?.let { bannerEvent ->
                            RpaBannerBox(
                                modifier = Modifier
                                    .align(Alignment.TopCenter)
                                    .padding(top = Spacings.Large)
                                    .padding(horizontal = Spacings.Medium),
                                banner = bannerEvent
                            )
                        }
                    }
                }
            }
            // This is called after the weighted box, so its content stays fixed beneath the
            // content area even when that area scrolls. The button variant puts its button here.
            columnContent()
        }
        // This is placed after the Column in the outer box, so the container overlays the whole
        // screen, navigation bar included, rather than only the content box.
        if (infoViewMode == InfoViewViewMode.POPUP) {
            InfoViewContainer(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.TopCenter)
            )
        }
    }
}

/**
 * Screen Scaffold with a button below the content.
 *
 * @param modifier The modifier to be applied to the layout.
 * @param navigationBarType Defines the layout of the top navigation bar.
 * @param showProgress Show/hide a bentley linear progress indicator at the top of the content, below the top navigation bar.
 * @param scrollable Option to enable/disable vertical scrolling of the content.
 * @param infoViewMode Defines where info banners are shown.
 * @param buttonText The text to be displayed inside the bentley button.
 * @param onClickButton What happens if the user clicked on the button.
 * @param isButtonEnabled Is the button clickable.
 * @param buttonType The bentley button type.
 * @param content The content displayed above the Bentley button.
 * @see BentleyScreenScaffold
 */

@Composable
fun BentleyScreenScaffoldWithButton(
    modifier: Modifier,
    navigationBarType: NavigationBarType,
    showProgress: Boolean,
    scrollable: Boolean,
    infoViewMode: InfoViewViewMode? = InfoViewViewMode.DRIVE,
    buttonText: String,
    isButtonEnabled: Boolean,
    onClickButton: () -> Unit,
    buttonType: BentleyButton,
    content: @Composable () -> Unit
) = BentleyScreenScaffold(
    modifier = modifier,
    navigationBarType = navigationBarType,
    showProgress = showProgress,
    scrollable = scrollable,
    infoViewMode = infoViewMode,
    columnContent = {
        BentleyButton(
            onClick = onClickButton,
            text = buttonText,
            modifier = Modifier
                .fillMaxWidth()
                .paddingHorizontalMedium()
                .paddingVerticalHuge(),
            style = buttonType,
            enabled = isButtonEnabled,
        )
    },
    content = content,
)
