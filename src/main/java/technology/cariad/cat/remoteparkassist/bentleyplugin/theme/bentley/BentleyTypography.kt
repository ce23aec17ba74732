/*
 * Builds the theme's typography from two font families. Body text styles use the primary family,
 * while display, headline, title and label styles use the secondary family. Each style copies a
 * base TextStyle that fixes only the font family, then sets size, weight and line height.
 * FontWeight.Normal backs the Light and Regular variants, Medium backs the Medium ones and Bold
 * backs the Bold ones. The result is one private RpaTypography instance, and getTypography hands
 * it out.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.theme.bentley

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import technology.cariad.cat.remoteparkassist.bentleyplugin.R
import technology.cariad.cat.remoteparkassist.bentleyplugin.theme.RpaTypography

/**
 * Holds eight fonts: three Bold (i, j, l), three Normal (f, g, m) and two Medium (h, k). Passing
 * FontStyle.Normal explicitly equals the default style, so g and j declare the same weight and
 * style as f and i. The last three resources, k, l and m, also appear in the secondary family.
 */
internal val primaryFontFamily = FontFamily(
    Font(R.font.i, FontWeight.Bold),
    Font(R.font.f, FontWeight.Normal),
    Font(R.font.g, FontWeight.Normal, FontStyle.Normal),
    Font(R.font.j, FontWeight.Bold, FontStyle.Normal),
    Font(R.font.h, FontWeight.Medium),
    Font(R.font.k, FontWeight.Medium),
    Font(R.font.l, FontWeight.Bold),
    Font(R.font.m, FontWeight.Normal)
)

/**
 * Follows the primary family position by position with the same weights and styles. Only the first
 * five resources differ, and it ends with the same k, l and m entries.
 */
internal val secondaryFontFamily = FontFamily(
    Font(R.font.d, FontWeight.Bold),
    Font(R.font.a, FontWeight.Normal),
    Font(R.font.b, FontWeight.Normal, FontStyle.Normal),
    Font(R.font.e, FontWeight.Bold, FontStyle.Normal),
    Font(R.font.c, FontWeight.Medium),
    Font(R.font.k, FontWeight.Medium),
    Font(R.font.l, FontWeight.Bold),
    Font(R.font.m, FontWeight.Normal)
)

/**
 * Base style carrying only the secondary family. Every display, headline, title and label entry
 * copies it, so changing the family here changes all of them at once.
 */
internal val secondaryTextStyle = TextStyle(
    fontFamily = secondaryFontFamily,
)

/**
 * Base style carrying only the primary family. Only the six body text styles copy it.
 */
internal val primaryTextStyle = TextStyle(
    fontFamily = primaryFontFamily,
)

/**
 * Line height is a fixed offset from font size within each group. Display and headline add 8sp,
 * for example 64sp to 72sp and 24sp to 32sp. Title adds 4sp (20sp to 24sp), and body adds 6sp
 * (14sp to 20sp). Label adds 4sp except at 14sp, which gets 20sp. Each Light/Medium or
 * Bold/Regular pair shares size and line height and differs only in weight. The headline sizes
 * 32sp and 28sp repeat displayXs and displayXxs. labelLargeanged has the same size, weight and
 * line height as labelLargeBold.
 */
private val typography = RpaTypography(
    display = RpaTypography.Display(
        display1Type1 = secondaryTextStyle.copy(
            fontSize = 64.sp,
            fontWeight = FontWeight.Normal,
            lineHeight = 72.sp,
        ),
        display2Type1 = secondaryTextStyle.copy(
            fontSize = 56.sp,
            fontWeight = FontWeight.Normal,
            lineHeight = 64.sp,
        ),
        display3Type1 = secondaryTextStyle.copy(
            fontSize = 44.sp,
            fontWeight = FontWeight.Normal,
            lineHeight = 52.sp,
        ),
        display4Type1 = secondaryTextStyle.copy(
            fontSize = 36.sp,
            fontWeight = FontWeight.Normal,
            lineHeight = 44.sp,
        ),
        display5Type1 = secondaryTextStyle.copy(
            fontSize = 32.sp,
            fontWeight = FontWeight.Normal,
            lineHeight = 40.sp,
        ),
        display6Type1 = secondaryTextStyle.copy(
            fontSize = 28.sp,
            fontWeight = FontWeight.Normal,
            lineHeight = 36.sp,
        ),
        display1Type2 = secondaryTextStyle.copy(
            fontSize = 64.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = 72.sp,
        ),
        display2Type2 = secondaryTextStyle.copy(
            fontSize = 56.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = 64.sp,
        ),
        display3Type2 = secondaryTextStyle.copy(
            fontSize = 44.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = 52.sp,

        ),
        display4Type2 = secondaryTextStyle.copy(
            fontSize = 36.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = 44.sp,
        ),
        display5Type2 = secondaryTextStyle.copy(
            fontSize = 32.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = 40.sp,

        ),
        display6Type2 = secondaryTextStyle.copy(
            fontSize = 28.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = 36.sp,
        )
    ),
    headline = RpaTypography.Headline(
        headline1Type1 = secondaryTextStyle.copy(
            fontSize = 32.sp,
            fontWeight = FontWeight.Normal,
            lineHeight = 40.sp,
        ),
        headline2Type1 = secondaryTextStyle.copy(
            fontSize = 28.sp,
            fontWeight = FontWeight.Normal,
            lineHeight = 36.sp,
        ),
        headline3Type1 = secondaryTextStyle.copy(
            fontSize = 24.sp,
            fontWeight = FontWeight.Normal,
            lineHeight = 32.sp,
        ),
        headline1Type2 = secondaryTextStyle.copy(
            fontSize = 32.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = 40.sp,
        ),
        headline2Type2 = secondaryTextStyle.copy(
            fontSize = 28.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = 36.sp,
        ),
        headline3Type2 = secondaryTextStyle.copy(
            fontSize = 24.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = 32.sp,
        )
    ),
    title = RpaTypography.Title(
        title1Type1 = secondaryTextStyle.copy(
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 24.sp,
        ),
        title2Type1 = secondaryTextStyle.copy(
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 22.sp,
        ),
        title3Type1 = secondaryTextStyle.copy(
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 20.sp,
        ),
        title1Type2 = secondaryTextStyle.copy(
            fontSize = 20.sp,
            fontWeight = FontWeight.Normal,
            lineHeight = 24.sp,
        ),
        title2Type2 = secondaryTextStyle.copy(
            fontSize = 18.sp,
            fontWeight = FontWeight.Normal,
            lineHeight = 22.sp,
        ),
        title3Type2 = secondaryTextStyle.copy(
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            lineHeight = 20.sp,
        )
    ),
    body = RpaTypography.Body(
        body1Type1 = primaryTextStyle.copy(
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 24.sp,
        ),
        body2Type1 = primaryTextStyle.copy(
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 22.sp,
        ),
        body3Type1 = primaryTextStyle.copy(
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 20.sp,
        ),
        body1Type2 = primaryTextStyle.copy(
            fontSize = 18.sp,
            fontWeight = FontWeight.Normal,
            lineHeight = 24.sp,
        ),
        body2Type2 = primaryTextStyle.copy(
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            lineHeight = 22.sp,
        ),
        body3Type2 = primaryTextStyle.copy(
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
            lineHeight = 20.sp,
        )
    ),
    label = RpaTypography.Label(
        label1Type1 = secondaryTextStyle.copy(
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 22.sp,
        ),
        label2Type1 = secondaryTextStyle.copy(
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 20.sp,
        ),
        label3Type1 = secondaryTextStyle.copy(
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 20.sp,
        ),
        label4Type1 = secondaryTextStyle.copy(
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 16.sp,
        ),
        label1Type2 = secondaryTextStyle.copy(
            fontSize = 18.sp,
            fontWeight = FontWeight.Normal,
            lineHeight = 22.sp,
        ),
        label2Type2 = secondaryTextStyle.copy(
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            lineHeight = 20.sp,
        ),
        label3Type2 = secondaryTextStyle.copy(
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
            lineHeight = 20.sp,
        ),
        label4Type2 = secondaryTextStyle.copy(
            fontSize = 12.sp,
            fontWeight = FontWeight.Normal,
            lineHeight = 16.sp,
        ),
        label1Type3 = secondaryTextStyle.copy(
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 22.sp,
        )
    )
)

/**
 * Returns the one instance built above instead of a new RpaTypography. BentleyRpaTheme therefore
 * provides the same object on every composition, and any change to a style here reaches every
 * caller.
 */
internal fun getTypography(): RpaTypography {
    return typography
}
