/*
 * Maps the semantic color roles for the dark theme onto palette entries, implementing the
 * interface that BentleyTheme.colors returns. Only the members marked override can be read through
 * that interface; silverAccent, paleGreyShade, silverShade and darkGreyShade can be reached only
 * by naming this object. The overlay is palette black with its alpha set to the dark StrongAlpha,
 * 0.9, so it is 90% opaque.
 */
package de.ixmevex.bentleyui.theme

object BentleyDarkColors : BentleySemanticColors {
    override val primaryColor = BentleyColorPalette.DeepTeal
    override val borderColor = BentleyColorPalette.PaleSage
    override val backgroundColor = BentleyColorPalette.DarkGreen
    val silverAccent = BentleyColorPalette.Silver
    override val textPrimaryColor = BentleyColorPalette.White
    override val onSurfaceColor = BentleyColorPalette.White
    val paleGreyShade = BentleyColorPalette.PaleGrey
    val silverShade = BentleyColorPalette.Silver
    override val overlayColor = BentleyColorPalette.Black.copy(alpha = BentleyDarkAlphas.StrongAlpha)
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
