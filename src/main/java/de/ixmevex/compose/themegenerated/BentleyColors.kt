/*
 * The light and dark colour sets of the theme. Each named role takes a palette colour, chosen so
 * that text stays readable on its background and a control's states differ; the unnamed slots have
 * no known role and stay unspecified.
 */
package de.ixmevex.compose.themegenerated

import androidx.compose.ui.graphics.Color
import de.ixmevex.compose.themegenerated.BentleyColorPalette as Palette

/**
 * Builds the two colour sets of the theme, Light and Dark, as two instances of one class that
 * differ only in their dark flag. Each named role is fixed once, while its instance is
 * constructed, by pick, which takes the first palette colour for the light set and the second for
 * the dark one; no role is recomputed afterwards. The unnamed slots hold Color.Unspecified in both
 * sets. AppTheme chooses between the companion's Light and Dark and provides the result through
 * LocalBentleySemanticColors, so a component reads whichever set is current without touching this
 * class.
 */
internal class BentleyColors private constructor(private val dark: Boolean) : BentleySemanticColors {
    /**
     * This reads the constructor flag, which is set before any property initialiser runs. For
     * example, background = pick(paletteColor6, paletteColor14) gives paletteColor6 in Light and
     * paletteColor14 in Dark.
     */
    private fun pick(light: Color, dark: Color) = if (this.dark) dark else light

    /**
     * When both arguments are the same colour, as here and for bannerBackground or grantedColor,
     * the role looks the same in both sets.
     */
    override val accentColor = pick(Palette.paletteColor21, Palette.paletteColor21)
    override val alertBackground = pick(Palette.paletteColor19, Palette.paletteColor19)
    /**
     * alertIcon, blockedColor, error and errorText share paletteColor20 in light and
     * paletteColor19 in dark. alertBackground, by contrast, stays on paletteColor19 in both sets.
     */
    override val alertIcon = pick(Palette.paletteColor20, Palette.paletteColor19)
    /**
     * background, backgroundColor and backgroundPrimary carry the same pair, but each calls pick
     * on its own, so editing one line leaves the others as they were. The same holds for disabled
     * and disabledColor and for divider and dividerColor.
     */
    override val background = pick(Palette.paletteColor6, Palette.paletteColor14)
    override val backgroundColor = pick(Palette.paletteColor6, Palette.paletteColor14)
    override val backgroundPrimary = pick(Palette.paletteColor6, Palette.paletteColor14)
    override val backgroundSecondary = pick(Palette.paletteColor8, Palette.paletteColor17)
    override val bannerBackground = pick(Palette.paletteColor3, Palette.paletteColor3)
    override val blockedColor = pick(Palette.paletteColor20, Palette.paletteColor19)
    override val borderColor = pick(Palette.paletteColor11, Palette.paletteColor16)
    override val checkedColor = pick(Palette.paletteColor3, Palette.paletteColor1)
    override val dateText = pick(Palette.paletteColor13, Palette.paletteColor12)
    /**
     * The main foreground roles (defaultColor, iconColor, onSurface, tabRowContent, textColor and
     * textPrimary) all go from paletteColor15 in light to paletteColor6 in dark. paletteColor6 is
     * also the colour that background uses in light.
     */
    override val defaultColor = pick(Palette.paletteColor15, Palette.paletteColor6)
    override val dialogBackground = pick(Palette.paletteColor6, Palette.paletteColor17)
    override val disabled = pick(Palette.paletteColor12, Palette.paletteColor16)
    override val disabledColor = pick(Palette.paletteColor12, Palette.paletteColor16)
    override val divider = pick(Palette.paletteColor11, Palette.paletteColor16)
    override val dividerColor = pick(Palette.paletteColor11, Palette.paletteColor16)
    override val error = pick(Palette.paletteColor20, Palette.paletteColor19)
    override val errorText = pick(Palette.paletteColor20, Palette.paletteColor19)
    override val expiredText = pick(Palette.paletteColor13, Palette.paletteColor12)
    override val grantedColor = pick(Palette.paletteColor5, Palette.paletteColor5)
    override val headerBackground = pick(Palette.paletteColor8, Palette.paletteColor17)
    override val iconButton = pick(Palette.paletteColor3, Palette.paletteColor1)
    override val iconColor = pick(Palette.paletteColor15, Palette.paletteColor6)
    override val iconTint = pick(Palette.paletteColor3, Palette.paletteColor1)
    override val iconUntinted = pick(Palette.paletteColor14, Palette.paletteColor6)
    override val indicatorBackground = pick(Palette.paletteColor3, Palette.paletteColor1)
    override val indicatorContent = pick(Palette.paletteColor6, Palette.paletteColor4)
    override val infoBackground = pick(Palette.paletteColor16, Palette.paletteColor16)
    override val informationText = pick(Palette.paletteColor16, Palette.paletteColor11)
    override val itemBackground = pick(Palette.paletteColor6, Palette.paletteColor14)
    override val link = pick(Palette.paletteColor3, Palette.paletteColor1)
    override val listBackground = pick(Palette.paletteColor6, Palette.paletteColor14)
    override val menuBackgroundColor = pick(Palette.paletteColor6, Palette.paletteColor17)
    override val menuItemBackgroundColor = pick(Palette.paletteColor8, Palette.paletteColor16)
    override val moduleBackground = pick(Palette.paletteColor9, Palette.paletteColor17)
    override val notificationContent = pick(Palette.paletteColor6, Palette.paletteColor6)
    override val notificationImportant = pick(Palette.paletteColor19, Palette.paletteColor19)
    override val notificationRegular = pick(Palette.paletteColor3, Palette.paletteColor2)
    override val onPrimary = pick(Palette.paletteColor6, Palette.paletteColor4)
    override val onSurface = pick(Palette.paletteColor15, Palette.paletteColor6)
    /**
     * Both sets take the same colour and the same alpha60 from BentleyLightAlphas. copy keeps the
     * colour's red, green and blue and replaces only its alpha, so the overlay is a translucent
     * paletteColor14 in either mode.
     */
    override val overlayBackground = pick(Palette.paletteColor14, Palette.paletteColor14).copy(alpha = BentleyLightAlphas.alpha60)
    override val pagerIndicatorActiveDot = pick(Palette.paletteColor3, Palette.paletteColor1)
    override val pagerIndicatorDot = pick(Palette.paletteColor11, Palette.paletteColor16)
    /**
     * Many roles repeat primary's pair, paletteColor3 in light and paletteColor1 in dark, among
     * them link, iconTint, tabIndicator, sliderThumb and rippleColor. Each of them is a separate
     * pick, so changing primary alone does not change them.
     */
    override val primary = pick(Palette.paletteColor3, Palette.paletteColor1)
    override val progressIndicator = pick(Palette.paletteColor3, Palette.paletteColor1)
    override val rippleColor = pick(Palette.paletteColor3, Palette.paletteColor1)
    override val screenBackground = pick(Palette.paletteColor6, Palette.paletteColor14)
    override val secondary = pick(Palette.paletteColor2, Palette.paletteColor2)
    override val secondaryText = pick(Palette.paletteColor16, Palette.paletteColor12)
    override val sectionHeaderBackground = pick(Palette.paletteColor10, Palette.paletteColor16)
    override val sliderActiveTick = pick(Palette.paletteColor6, Palette.paletteColor4)
    override val sliderActiveTrack = pick(Palette.paletteColor3, Palette.paletteColor1)
    override val sliderInactiveTrack = pick(Palette.paletteColor11, Palette.paletteColor16)
    override val sliderThumb = pick(Palette.paletteColor3, Palette.paletteColor1)
    override val surface = pick(Palette.paletteColor8, Palette.paletteColor17)
    /**
     * The checked thumb is paletteColor6 in both sets, while the unchecked thumb moves from
     * paletteColor6 to paletteColor11 in dark. Only the unchecked thumb therefore changes with the
     * mode.
     */
    override val switchThumbChecked = pick(Palette.paletteColor6, Palette.paletteColor6)
    override val switchThumbCheckedDisabled = pick(Palette.paletteColor10, Palette.paletteColor12)
    override val switchThumbUnchecked = pick(Palette.paletteColor6, Palette.paletteColor11)
    override val switchThumbUncheckedDisabled = pick(Palette.paletteColor10, Palette.paletteColor16)
    override val switchTrackChecked = pick(Palette.paletteColor3, Palette.paletteColor2)
    override val switchTrackCheckedDisabled = pick(Palette.paletteColor1, Palette.paletteColor4)
    override val switchTrackUnchecked = pick(Palette.paletteColor12, Palette.paletteColor16)
    override val switchTrackUncheckedDisabled = pick(Palette.paletteColor11, Palette.paletteColor15)
    override val t100 = pick(Palette.paletteColor6, Palette.paletteColor6)
    override val tabIndicator = pick(Palette.paletteColor3, Palette.paletteColor1)
    override val tabRowBackground = pick(Palette.paletteColor6, Palette.paletteColor14)
    override val tabRowContent = pick(Palette.paletteColor15, Palette.paletteColor6)
    override val tabTextSelected = pick(Palette.paletteColor3, Palette.paletteColor1)
    override val tabTextUnselected = pick(Palette.paletteColor13, Palette.paletteColor12)
    override val textColor = pick(Palette.paletteColor15, Palette.paletteColor6)
    override val textOnBanner = pick(Palette.paletteColor6, Palette.paletteColor6)
    override val textPrimary = pick(Palette.paletteColor15, Palette.paletteColor6)
    override val textSecondary = pick(Palette.paletteColor16, Palette.paletteColor12)
    override val uncheckedColor = pick(Palette.paletteColor13, Palette.paletteColor12)

    // unnamed slots
    private val none = Color.Unspecified
    /**
     * These initialisers read none, and property initialisers run from top to bottom, so none must
     * stay declared above them. Color.Unspecified is the Compose sentinel that isSpecified reports
     * as false, so a reader can detect these slots or replace them with takeOrElse.
     */
    override val colorSlotA = none; override val colorSlotB = none; override val colorSlotC = none
    override val colorSlotD = none; override val colorSlotE = none; override val colorSlotF = none
    override val colorSlotG = none; override val colorSlotH = none; override val colorSlotI = none
    override val colorSlotJ = none; override val colorSlotK = none; override val colorSlotL = none
    override val colorSlotM = none; override val colorSlotN = none; override val colorSlotO = none
    override val colorSlotP = none; override val colorSlotQ = none; override val colorSlotR = none
    override val colorSlotS = none; override val colorSlotT = none; override val colorSlotU = none
    override val colorSlotV = none; override val colorSlotW = none; override val colorSlotX = none
    override val colorSlotY = none; override val colorSlotZ = none; override val colorSlotLowerA = none
    override val colorSlotLowerB = none; override val colorSlotLowerC = none; override val colorSlotLowerD = none
    override val colorSlotLowerE = none; override val colorSlotLowerF = none; override val colorSlotLowerG = none
    override val colorSlotLowerH = none; override val colorSlotLowerI = none; override val colorSlotLowerJ = none
    override val colorSlotLowerK = none; override val colorSlotLowerL = none; override val colorSlotLowerM = none
    override val colorSlotLowerN = none; override val colorSlotLowerO = none; override val colorSlotLowerP = none
    override val colorSlotLowerQ = none; override val colorSlotLowerR = none; override val colorSlotLowerS = none
    override val colorSlotLowerT = none; override val colorSlotLowerU = none; override val colorSlotLowerV = none
    override val colorSlotLowerW = none; override val colorSlotLowerX = none; override val colorSlotLowerY = none
    override val colorSlotLowerZ = none; override val colorSlotLowerA0 = none; override val colorSlotLowerB0 = none
    override val colorSlotLowerC0 = none; override val colorSlotLowerD0 = none; override val colorSlotLowerE0 = none
    override val colorSlotLowerF0 = none; override val colorSlotLowerG0 = none; override val colorSlotLowerH0 = none
    override val colorSlotLowerI0 = none; override val colorSlotLowerJ0 = none; override val colorSlotLowerK0 = none
    override val colorSlotLowerL0 = none; override val colorSlotLowerM0 = none; override val colorSlotLowerN0 = none
    override val colorSlotLowerO0 = none; override val colorSlotLowerP0 = none

    /**
     * Light and Dark are the only instances, because the constructor is private; each is built
     * once, when the companion is first used. Both are typed as the interface, so callers see the
     * roles but never pick or the dark flag.
     */
    companion object {
        val Light: BentleySemanticColors = BentleyColors(dark = false)
        val Dark: BentleySemanticColors = BentleyColors(dark = true)
    }
}
