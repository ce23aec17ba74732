/*
 * Builds the single Bentley RpaColorScheme instance and adds theme-aware colors to
 * BentleySemanticColors. The scheme is assembled once from fixed constants at file load. The
 * extension properties are resolved at read time by getExtensionColor, which checks the concrete
 * type of BentleyTheme.colors. Several properties forward to one another, so the button colors
 * stay tied together. Every getter is @Composable because BentleyTheme.colors is only readable
 * during composition.
 */
@file:JvmName("BentleyColorSchemeKt")

package technology.cariad.cat.remoteparkassist.bentleyplugin.theme.bentley

import androidx.compose.runtime.Composable
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import de.ixmevex.bentleyui.theme.BentleyColorPalette
import de.ixmevex.bentleyui.theme.BentleyLightColors
import de.ixmevex.bentleyui.theme.BentleySemanticColors
import de.ixmevex.bentleyui.theme.BentleyTheme
import technology.cariad.cat.remoteparkassist.bentleyplugin.theme.RpaColorScheme

/**
 * All nested constructors take positional arguments. Swapping two Colors inside a group silently
 * swaps their roles in RpaColorScheme, and each group's argument count must match its constructor.
 * In the Radial.Primary group, Offset.Infinite makes a linear brush stretch to the edge of the
 * drawn area: Zero to Infinite runs corner to corner. The eight brushes cover four diagonal
 * directions and then repeat them in the same order. Transparencies holds three alpha fractions
 * between 0 and 1.
 */
internal val colorScheme = RpaColorScheme(
    RpaColorScheme.Background(
        Color(0xFFFFFFFF),
        Color(0xFFFFFFFF),
        Color(0xFFFFFFFF),
        Color(0xFFFFFFFF),
        Color(0xFF001E50),
        Color(0x3D5379FF),
        Color(0xFF000000),
    ),
    RpaColorScheme.Foreground(
        Color(0xFF001E50),
        Color(0xFF000000),
        Color(0xFFFFFFFF),
        Color(0xFF6A767D),
        Color(0xFFC2CACF),
        Color(0xFF96A3A8),
    ),
    RpaColorScheme.Line(
        Color(0xFFDFE4E8),
        Color(0xFF000000),
        Color(0xFFC2CACF),
        Color(0xFF000000),
        Color(0xFF3D5379),
        Color(0xFF73839E),
        Color(0xFFFFFFFF),
    ),
    RpaColorScheme.Disabled(
        Color(0xFFDFE4E8),
        Color(0xFFC2CACF),
        Color(0xFF96A3A8),
        Color(0xFF6A767D),
        Color(0xFFF2F4F6),
        Color(0xFFC2CACF),
        Color(0xFF3D5379),
        Color(0xFF73839E),
    ),
    RpaColorScheme.Accent(
        Color(0xFF00B0F0),
        Color(0xFFFFFFFF),
        Color(0xFF96A3A8),
        Color(0xFF00B0F0),
        Color(0xFFFFFFFF),
    ),
    RpaColorScheme.Critical(
        Color(0xFFE4002C),
        Color(0xFFFFFFFF),
        Color(0xFFFF335C),
    ),
    RpaColorScheme.Success(
        Color(0xFF128836),
        Color(0xFFFFFFFF),
        Color(0xFF48AD3E),
    ),
    RpaColorScheme.Caution(
        Color(0xFFF8AC00),
        Color(0xFFFFD100),
        Color(0xFF001E50),
    ),
    RpaColorScheme.Notification(
        Color(0xFF5B08A4),
        Color(0xFFFFFFFF),
        Color(0xFF00E6E6),
        Color(0xFF001E50),
    ),
    RpaColorScheme.Gradient(
        RpaColorScheme.Gradient.Radial(
            RpaColorScheme.Gradient.Radial.Primary(
                Brush.linearGradient(
                    listOf(Color(0x3000B0F0), Color(0xFF001E50)),
                    Offset.Zero,
                    Offset.Infinite,
                ),
                Brush.linearGradient(
                    listOf(Color(0x3000B0F0), Color(0xFF001E50)),
                    Offset(Float.POSITIVE_INFINITY, 0f),
                    Offset(0f, Float.POSITIVE_INFINITY),
                ),
                Brush.linearGradient(
                    listOf(Color(0x3000B0F0), Color(0xFF001E50)),
                    Offset(0f, Float.POSITIVE_INFINITY),
                    Offset(Float.POSITIVE_INFINITY, 0f),
                ),
                Brush.linearGradient(
                    listOf(Color(0x3000B0F0), Color(0xFF001E50)),
                    Offset.Infinite,
                    Offset.Zero,
                ),
                Brush.linearGradient(
                    listOf(Color(0x3000B0F0), Color(0xFF001E50)),
                    Offset.Zero,
                    Offset.Infinite,
                ),
                Brush.linearGradient(
                    listOf(Color(0x3000B0F0), Color(0xFF001E50)),
                    Offset(Float.POSITIVE_INFINITY, 0f),
                    Offset(0f, Float.POSITIVE_INFINITY),
                ),
                Brush.linearGradient(
                    listOf(Color(0x3000B0F0), Color(0xFF001E50)),
                    Offset(0f, Float.POSITIVE_INFINITY),
                    Offset(Float.POSITIVE_INFINITY, 0f),
                ),
                Brush.linearGradient(
                    listOf(Color(0x3000B0F0), Color(0xFF001E50)),
                    Offset.Infinite,
                    Offset.Zero,
                ),
            ),
        ),
        RpaColorScheme.Gradient.Linear(
            RpaColorScheme.Gradient.Linear.Primary(
                Brush.verticalGradient(listOf(Color(0xFF001E50), Color(0x3000B0F0))),
                Brush.horizontalGradient(listOf(Color(0x3000B0F0), Color(0xFF001E50))),
                Brush.verticalGradient(listOf(Color(0x3000B0F0), Color(0xFF001E50))),
                Brush.horizontalGradient(listOf(Color(0xFF001E50), Color(0x3000B0F0))),
            ),
            RpaColorScheme.Gradient.Linear.Cool(
                Brush.horizontalGradient(listOf(Color(0xFF00B0F0), Color(0xFF00E6E6))),
                Brush.horizontalGradient(listOf(Color(0xFF00B0F0), Color(0xFF01E6E7), Color(0xFFF16E00))),
            ),
            RpaColorScheme.Gradient.Linear.Warm(
                Brush.horizontalGradient(listOf(Color(0xFFFF335C), Color(0xFFF16E00))),
            ),
            RpaColorScheme.Gradient.Linear.Temperature(
                Brush.horizontalGradient(listOf(Color(0xFF00B0F0), Color(0xFF0040C5), Color(0xFFFF335C))),
            ),
        ),
    ),
    RpaColorScheme.Transparencies(0.65f, 0.45f, 0.25f),
)

// Returns the light variant while the Bentley light palette is active, otherwise the dark one.
@Composable
internal fun getExtensionColor(light: Color, dark: Color): Color {
    // This is a type test, so any palette object that is not a BentleyLightColors gets the dark
    // value. It reads the theme from the current composition, which is why every caller must also
    // be @Composable.
    return if (BentleyTheme.colors is BentleyLightColors) light
    else dark
}

/**
 * This forwards to the background color. In the light palette, a selected icon is white while the
 * selected fill (via the border color) is primaryColor, so the colors invert on selection.
 */
val BentleySemanticColors.parkingScenarioButtonIconSelectedColor: Color
    @Composable get() = parkingScenarioButtonBackgroundColor

/**
 * This forwards to the border color, so unselected icons match the outline in both palettes.
 */
val BentleySemanticColors.parkingScenarioButtonIconUnselectedColor: Color
    @Composable get() = parkingScenarioButtonBorderColor

/**
 * The dark value is taken from the BentleyLightColors object directly, not from the active
 * palette.
 */
val BentleySemanticColors.parkingScenarioButtonBackgroundColor: Color
    @Composable get() = getExtensionColor(BentleyColorPalette.White, BentleyLightColors.primaryColor)

/**
 * The selected fill reuses the border color, so the outline and the fill stay identical when
 * selected.
 */
val BentleySemanticColors.parkingScenarioButtonSelectedColor: Color
    @Composable get() = parkingScenarioButtonBorderColor

/**
 * This is the mirror of the background: primaryColor on light, white on dark.
 */
val BentleySemanticColors.parkingScenarioButtonBorderColor: Color
    @Composable get() = getExtensionColor(BentleyLightColors.primaryColor, BentleyColorPalette.White)

/**
 * Plain white/black switch on the active palette.
 */
val BentleySemanticColors.navigationBarBackground: Color
    @Composable get() = getExtensionColor(BentleyColorPalette.White, BentleyColorPalette.Black)

val BentleySemanticColors.navigationBarSubtitle: Color
    @Composable get() = getExtensionColor(BentleyColorPalette.DarkGrey, BentleyColorPalette.MediumGrey)

val BentleySemanticColors.navigationBarTitle: Color
    @Composable get() = getExtensionColor(BentleyColorPalette.Charcoal, BentleyColorPalette.LightGrey)

/**
 * This does the palette type test inline and yields the same pair as navigationBarTitle (charcoal
 * on light, lightGrey otherwise).
 */
val BentleySemanticColors.rpaPluginTextColor: Color
    @Composable get() = if (BentleyTheme.colors is BentleyLightColors) BentleyColorPalette.Charcoal
    else BentleyColorPalette.LightGrey
