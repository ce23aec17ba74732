/*
 * Composable previews of banner content. Two show a single styled line of text, and two lay out a
 * full banner box: one through RpaBannerBox from a BentleyRpaBanner, the other through
 * warningBoxDirect with the text composables passed in directly.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.shareduicomponents.infoview

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import de.ixmevex.bentleyui.components.BentleyText
import de.ixmevex.bentleyui.theme.BentleyTheme
import de.ixmevex.bentleyui.theme.BentleyTypography
import de.ixmevex.bentleyui.theme.Spacings

@Composable
@Suppress("EmptyFunctionBlock")
fun emptyBannerBox133() {
}

@Composable
@Suppress("EmptyFunctionBlock")
fun emptyBannerBox131() {

}

@Composable
@Suppress("EmptyFunctionBlock")
fun emptyBannerBox132() {
}

@Composable
@Suppress("EmptyFunctionBlock")
fun emptyBannerBox184() {
}

@Composable
@Suppress("EmptyFunctionBlock")
fun emptyBannerBox186() {
}

@Composable
@Suppress("EmptyFunctionBlock")
fun emptyBannerBox183() {
}

@Composable
@Suppress("EmptyFunctionBlock")
fun emptyBannerBox185() {
}

@Composable
@Suppress("EmptyFunctionBlock")
fun emptyBannerBox134() {
}

/**
 * Uses the description style recoloured with the theme's primary text colour, and serves as the
 * body slot of bannerBoxPreview.
 */
@Composable
fun descriptionTextPreview() {
    BentleyText(
        text = "Some description",
        typography = BentleyTypography.smallNormal.withColor(BentleyTheme.colors.textPrimaryColor)
    )
}

/**
 * Uses the same colouring as the description preview but with the warning style, and serves as the
 * title slot of bannerBoxPreview.
 */
@Composable
fun warningTextPreview() {
    BentleyText(
        text = "WARNING",
        typography = BentleyTypography.smallBold.withColor(BentleyTheme.colors.textPrimaryColor)
    )
}

/**
 * The title is uppercased before it reaches the banner, and the defaults apply: type INFORMATION
 * and no icon.
 */
@Composable
fun titledBannerPreview() {
    RpaBannerBox(
        modifier = Modifier
            .fillMaxWidth()
            .background(BentleyTheme.colors.backgroundColor)
            .padding(Spacings.MediumLarge),
        banner = BentleyRpaBanner(title = "Some title".uppercase(), text = "some description")
    )
}

/**
 * Skips BentleyRpaBanner and passes the text composables as slots, without a dismiss button.
 */
@Composable
fun bannerBoxPreview() {
    WarningBox(
        modifier = Modifier
            .fillMaxWidth()
            .background(BentleyTheme.colors.backgroundColor)
            .padding(Spacings.MediumLarge),
        detailInline = false,
        title = { warningTextPreview() },
        detail = { descriptionTextPreview() }
    )
}
