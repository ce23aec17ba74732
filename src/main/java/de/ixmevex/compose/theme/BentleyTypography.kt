/*
 * Defines named text styles, each pairing a Compose TextStyle with an all-caps flag that TextStyle
 * itself cannot express. Every named style is a composable getter that builds a fresh instance on
 * each read, and most take their text color from BentleyTheme.colors, so they follow whichever
 * colors provider is active. Variants come from the with-methods, which copy the style, change one
 * attribute and keep the caps flag. The entries map gathers most of the styles under display
 * names, and values iterates over that map.
 */
package de.ixmevex.compose.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/**
 * The constructor is private, so instances come only from the companion getters and the
 * with-methods, all of which go through createTypography.
 */
class BentleyTypography private constructor(
    val textStyle: TextStyle, val allCaps: Boolean
) {

    companion object {

        /**
         * The single construction point; allCaps defaults to false, so only h1, h2, sectionHeader
         * and buttonText come out capitalised among the named styles.
         */
        private fun createTypography(textStyle: TextStyle, allCaps: Boolean = false): BentleyTypography =
            BentleyTypography(textStyle = textStyle, allCaps = allCaps)

        /**
         * Body text: 17 sp with a 20 sp line height, tighter than the 25 sp that labelLight and h3
         * use.
         */
        @get:Composable
        val content: BentleyTypography
            get() = createTypography(
                textStyle = TextStyle(
                    color = BentleyTheme.colors.textPrimary,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = BentleyFonts.fontFamily,
                    lineHeight = 20.sp
                )
            )

        /**
         * Same size and weight as content, but lineHeight is left unspecified, so line spacing
         * comes from the font rather than a fixed value.
         */
        @get:Composable
        val label: BentleyTypography
            get() = createTypography(
                textStyle = TextStyle(
                    color = BentleyTheme.colors.textPrimary,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = BentleyFonts.fontFamily
                )
            )

        @get:Composable
        val labelLight: BentleyTypography
            get() = createTypography(
                textStyle = TextStyle(
                    color = BentleyTheme.colors.textPrimary,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Light,
                    fontFamily = BentleyFonts.fontFamily,
                    lineHeight = 25.sp
                )
            )

        /**
         * Builds exactly the same style as labelLight; the two differ only by name.
         */
        @get:Composable
        val mediumLight: BentleyTypography
            get() = createTypography(
                textStyle = TextStyle(
                    color = BentleyTheme.colors.textPrimary,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Light,
                    fontFamily = BentleyFonts.fontFamily,
                    lineHeight = 25.sp
                )
            )

        /**
         * Keeps the 17 sp size and 25 sp line height of labelLight and changes only the weight, to
         * FontWeight.SemiBold.
         */
        @get:Composable
        val h3: BentleyTypography
            get() = createTypography(
                textStyle = TextStyle(
                    color = BentleyTheme.colors.textPrimary,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = BentleyFonts.fontFamily,
                    lineHeight = 25.sp
                )
            )

        /**
         * 15 sp with weight FontWeight.Bold and no line height set.
         */
        @get:Composable
        val statusText: BentleyTypography
            get() = createTypography(
                textStyle = TextStyle(
                    color = BentleyTheme.colors.textPrimary,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = BentleyFonts.fontFamily
                )
            )

        /**
         * Same 15 sp size as statusText, but with weight FontWeight.Normal.
         */
        @get:Composable
        val statusLabelModule: BentleyTypography
            get() = createTypography(
                textStyle = TextStyle(
                    color = BentleyTheme.colors.textPrimary,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = BentleyFonts.fontFamily
                )
            )

        /**
         * 15 sp text with a 23 sp line height, leaving 8 sp of leading.
         */
        @get:Composable
        val subText: BentleyTypography
            get() = createTypography(
                textStyle = TextStyle(
                    color = BentleyTheme.colors.textPrimary,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Light,
                    fontFamily = BentleyFonts.fontFamily,
                    lineHeight = 23.sp
                )
            )

        /**
         * 19 sp with a 27 sp line height, TextAlign.Center and all caps.
         */
        @get:Composable
        val h2: BentleyTypography
            get() = createTypography(
                textStyle = TextStyle(
                    color = BentleyTheme.colors.textPrimary,
                    fontSize = 19.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = BentleyFonts.fontFamily,
                    textAlign = TextAlign.Center,
                    lineHeight = 27.sp
                ),
                allCaps = true
            )

        /**
         * Derived rather than built directly: reads a fresh medium and swaps only the color to
         * textSecondary through withColor, so medium's size, weight and caps flag carry over and
         * any change to medium shows up here too.
         */
        @get:Composable
        val mediumDescription: BentleyTypography
            get() = medium.withColor(BentleyTheme.colors.textSecondary)

        /**
         * Same size and weight as labelLight but with no line height; mediumDescription builds on
         * it.
         */
        @get:Composable
        val medium: BentleyTypography
            get() = createTypography(
                textStyle = TextStyle(
                    color = BentleyTheme.colors.textPrimary,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Light,
                    fontFamily = BentleyFonts.fontFamily
                )
            )

        /**
         * The largest style here: 23 sp with a 31 sp line height, a slight positive letter spacing
         * of 0.08 sp, TextAlign.Center and all caps.
         */
        @get:Composable
        val h1: BentleyTypography
            get() = createTypography(
                textStyle = TextStyle(
                    color = BentleyTheme.colors.textPrimary,
                    fontSize = 23.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = BentleyFonts.fontFamily,
                    letterSpacing = 0.08.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 31.sp
                ),
                allCaps = true
            )

        /**
         * A small all-caps header at 14 sp, with a negative letter spacing of -0.02 sp that pulls
         * the letters slightly closer.
         */
        @get:Composable
        val sectionHeader: BentleyTypography
            get() = createTypography(
                textStyle = TextStyle(
                    color = BentleyTheme.colors.textPrimary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = BentleyFonts.fontFamily,
                    letterSpacing = (-0.02).sp
                ),
                allCaps = true
            )

        /**
         * The three button styles leave color unspecified and never read BentleyTheme.colors, so
         * their color has to be supplied wherever the style is used.
         */
        @get:Composable
        val buttonText: BentleyTypography
            get() = createTypography(
                textStyle = TextStyle(
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = BentleyFonts.fontFamily
                ),
                allCaps = true
            )

        /**
         * 15 sp with 1.6 sp letter spacing; unlike buttonText it is not all caps, and it is absent
         * from entries.
         */
        @get:Composable
        val buttonTextDialog: BentleyTypography
            get() = createTypography(
                textStyle = TextStyle(
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = BentleyFonts.fontFamily,
                    letterSpacing = 1.6.sp
                )
            )

        /**
         * Keeps the 1.6 sp letter spacing of buttonTextDialog at 17 sp and adds
         * TextDecoration.Underline.
         */
        @get:Composable
        val buttonTextSmall: BentleyTypography
            get() = createTypography(
                textStyle = TextStyle(
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = BentleyFonts.fontFamily,
                    letterSpacing = 1.6.sp,
                    textDecoration = TextDecoration.Underline
                )
            )

        /**
         * The smallest style: 10 sp with a 15 sp line height.
         */
        @get:Composable
        val tiny: BentleyTypography
            get() = createTypography(
                textStyle = TextStyle(
                    color = BentleyTheme.colors.textPrimary,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = BentleyFonts.fontFamily,
                    lineHeight = 15.sp
                )
            )

        /**
         * Iterates over the map that entries builds, so every call rebuilds all listed styles;
         * mapOf keeps insertion order, so iteration runs from "H1 Screen Title" to
         * "ButtonTextSmall".
         */
        @Composable
        fun values(): Iterator<Map.Entry<String, BentleyTypography>> = entries.entries.iterator()

        /**
         * Maps display names to styles and is rebuilt on every read; labelLight, mediumLight and
         * buttonTextDialog are not listed, and all keys are distinct, so no style is overwritten.
         */
        @get:Composable
        val entries
            get() = mapOf(
                "H1 Screen Title" to h1,
                "H2 Screen Title" to h2,
                "H3 Screen Title" to h3,
                "Content" to content,
                "Label" to label,
                "Medium" to medium,
                "Medium Description" to mediumDescription,
                "Status Text" to statusText,
                "Status Label Module" to statusLabelModule,
                "Sub Text" to subText,
                "Section Header" to sectionHeader,
                "Tiny" to tiny,
                "ButtonText" to buttonText,
                "ButtonTextSmall" to buttonTextSmall
            )
    }

    /**
     * Copies the TextStyle with only the size replaced and passes the current caps flag through,
     * leaving the receiver unchanged; for example, h1.withTextSize(30.sp) gives 30 sp text that
     * keeps its 31 sp line height and all caps.
     */
    fun withTextSize(textSize: TextUnit): BentleyTypography =
        createTypography(textStyle.copy(fontSize = textSize), allCaps)

    /**
     * Only the flag changes; copy() with no arguments yields an equal TextStyle, so
     * content.withAllCaps(true) renders like content but capitalised.
     */
    fun withAllCaps(allCaps: Boolean): BentleyTypography = createTypography(textStyle.copy(), allCaps)

    /**
     * Replaces only the weight; size, color, line height and the caps flag stay as they were.
     */
    fun withFontWeight(fontWeight: FontWeight): BentleyTypography =
        createTypography(textStyle.copy(fontWeight = fontWeight), allCaps)

    /**
     * Replaces only the color; mediumDescription uses this to turn medium into secondary-colored
     * text.
     */
    fun withColor(color: Color): BentleyTypography = createTypography(textStyle.copy(color = color), allCaps)

    /**
     * The with-methods chain, so label.withColor(c).withTextAlign(a) keeps both changes, because
     * each call copies the style of the previous result.
     */
    fun withTextAlign(textAlign: TextAlign): BentleyTypography =
        createTypography(textStyle.copy(textAlign = textAlign), allCaps)
}
