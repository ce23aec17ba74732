/*
 * Maps the semantic color roles for the light theme onto palette entries through the shared
 * semantic color interface. Every overridden role has the same value as in the dark set. The one
 * difference is the extra field darkGreyAccent in place of silverAccent, and like the other
 * non-override shades it can be reached only by naming this object. The overlay is black at the
 * light StrongAlpha, 0.9.
 */
package de.ixmevex.bentleyui.theme

object BentleyLightColors : BentleySemanticColors {
    override val primaryColor = BentleyColorPalette.DeepTeal
    override val borderColor = BentleyColorPalette.PaleSage
    override val backgroundColor = BentleyColorPalette.DarkGreen
    val darkGreyAccent = BentleyColorPalette.DarkGrey
    override val textPrimaryColor = BentleyColorPalette.White
    override val onSurfaceColor = BentleyColorPalette.White
    val paleGreyShade = BentleyColorPalette.PaleGrey
    val silverShade = BentleyColorPalette.Silver
    override val overlayColor = BentleyColorPalette.Black.copy(alpha = BentleyLightAlphas.StrongAlpha)
    override val dividerColor = BentleyColorPalette.LightSlate
    override val secondaryTextColor = BentleyColorPalette.Charcoal
    override val textColor = BentleyColorPalette.Charcoal
    val darkGreyShade = BentleyColorPalette.DarkGrey
    override val disabledColor = BentleyColorPalette.Grey
    override val iconColor = BentleyColorPalette.Silver
    override val surfaceColor = BentleyColorPalette.LightSlate
    override val accentColor = BentleyColorPalette.Orange
    override val successColor = BentleyColorPalette.Green
    override val onPrimaryColor = BentleyColorPalette.White
}
