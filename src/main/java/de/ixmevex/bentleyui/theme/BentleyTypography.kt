/*
 * Defines text styles as pairs of a Compose TextStyle and an allCaps flag. Each companion getter
 * is composable because it reads BentleyTheme.colors, so every read builds a fresh instance
 * colored from whichever semantic color set is current. All styles use BentleyFonts.fontFamily.
 * The withFontWeight and withColor methods derive variants by copying the style while keeping the
 * flag.
 */
package de.ixmevex.bentleyui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

/**
 * The private constructor means instances come only from the companion getters or the with
 * methods; allCaps travels alongside textStyle and is never applied to it here.
 */
class BentleyTypography private constructor(
    val textStyle: TextStyle,
    val allCaps: Boolean,
) {
    companion object {
        /**
         * The largest style is 23 sp on a 31 sp line, with 0.08 em tracking (about 1.84 sp at this
         * size), and is flagged for capitals.
         */
        val h1: BentleyTypography
            @Composable
            get() = createTypography(
                textStyle = TextStyle(
                    color = BentleyTheme.colors.textColor,
                    fontSize = 23.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = BentleyFonts.fontFamily,
                    letterSpacing = 0.08.em,
                    lineHeight = 31.sp,
                ),
                allCaps = true,
            )

        /**
         * The small styles all share 15 sp text on a 20 sp line and differ only in weight: Normal
         * here, Bold in smallBold and Light in subTextLight.
         */
        val smallNormal: BentleyTypography
            @Composable
            get() = createTypography(
                textStyle = TextStyle(
                    color = BentleyTheme.colors.textColor,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = BentleyFonts.fontFamily,
                    lineHeight = 20.sp,
                ),
            )

        val smallBold: BentleyTypography
            @Composable
            get() = createTypography(
                textStyle = TextStyle(
                    color = BentleyTheme.colors.textColor,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = BentleyFonts.fontFamily,
                    lineHeight = 20.sp,
                ),
            )

        /**
         * The medium styles use 17 sp text on a 25 sp line; mediumSemibold differs only in weight.
         */
        val mediumNormal: BentleyTypography
            @Composable
            get() = createTypography(
                textStyle = TextStyle(
                    color = BentleyTheme.colors.textColor,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = BentleyFonts.fontFamily,
                    lineHeight = 25.sp,
                ),
            )

        val mediumSemibold: BentleyTypography
            @Composable
            get() = createTypography(
                textStyle = TextStyle(
                    color = BentleyTheme.colors.textColor,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = BentleyFonts.fontFamily,
                    lineHeight = 25.sp,
                ),
            )

        /**
         * This is the only style colored with primaryColor instead of textColor and the only one
         * with an underline. Apart from those, it matches large, except that large is flagged for
         * capitals.
         */
        val largeUnderline: BentleyTypography
            @Composable
            get() = createTypography(
                textStyle = TextStyle(
                    color = BentleyTheme.colors.primaryColor,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = BentleyFonts.fontFamily,
                    textDecoration = TextDecoration.Underline,
                    lineHeight = 25.sp,
                ),
            )

        val large: BentleyTypography
            @Composable
            get() = createTypography(
                textStyle = TextStyle(
                    color = BentleyTheme.colors.textColor,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = BentleyFonts.fontFamily,
                    lineHeight = 25.sp,
                ),
                allCaps = true,
            )

        val subTextLight: BentleyTypography
            @Composable
            get() = createTypography(
                textStyle = TextStyle(
                    color = BentleyTheme.colors.textColor,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Light,
                    fontFamily = BentleyFonts.fontFamily,
                    lineHeight = 20.sp,
                ),
            )

        /**
         * No lineHeight is set, so TextStyle leaves it unspecified and line spacing comes from the
         * font or from any style it is merged with.
         */
        val tiny: BentleyTypography
            @Composable
            get() = createTypography(
                textStyle = TextStyle(
                    color = BentleyTheme.colors.textColor,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = BentleyFonts.fontFamily,
                ),
            )

        /**
         * Its TextStyle values equal those of mediumNormal; only the allCaps flag, true here,
         * tells them apart.
         */
        val h3: BentleyTypography
            @Composable
            get() = createTypography(
                textStyle = TextStyle(
                    color = BentleyTheme.colors.textColor,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = BentleyFonts.fontFamily,
                    lineHeight = 25.sp,
                ),
                allCaps = true,
            )

        /**
         * This is the single construction point; allCaps defaults to false, so only h1, large and
         * h3 pass true.
         */
        private fun createTypography(
            textStyle: TextStyle,
            allCaps: Boolean = false,
        ): BentleyTypography = BentleyTypography(textStyle, allCaps)
    }

    /**
     * Returns a new instance built with TextStyle.copy instead of changing this one. For example,
     * smallNormal.withFontWeight(FontWeight.Bold) yields the same TextStyle values and flag as
     * smallBold.
     */
    fun withFontWeight(fontWeight: FontWeight): BentleyTypography =
        createTypography(textStyle.copy(fontWeight = fontWeight), allCaps)

    /**
     * Replaces only the color, discarding the theme color the getter read. For example,
     * h1.withColor(...) keeps its 23 sp size and capitals flag.
     */
    fun withColor(color: Color): BentleyTypography =
        createTypography(textStyle.copy(color = color), allCaps)
}
