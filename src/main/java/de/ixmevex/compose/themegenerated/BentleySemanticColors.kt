/*
 * Named color slots that a theme color set must fill, which widgets read by name, such as
 * colorSlotY and colorSlotL on BentleyTheme.colors. Slots come in three groups: uppercase letters,
 * lowercase letters, and lowercase letters with a 0 suffix. The names carry no role, so a slot's
 * purpose can be found only at its call sites. The named roles below are the colours the widgets
 * and screens read by role.
 */
package de.ixmevex.compose.themegenerated

import androidx.compose.ui.graphics.Color

/**
 * Because the interface is sealed, implementations must sit in this module and package, so the
 * compiler knows every color set and a when over them can be exhaustive. Every implementation must
 * supply all 68 slots, and adding a slot here breaks each one until it is filled.
 */
sealed interface BentleySemanticColors {
    // Uppercase color slots
    val colorSlotA: Color
    val colorSlotB: Color
    val colorSlotC: Color
    val colorSlotD: Color
    val colorSlotE: Color
    val colorSlotF: Color
    val colorSlotG: Color
    val colorSlotH: Color
    val colorSlotI: Color
    val colorSlotJ: Color
    val colorSlotK: Color
    val colorSlotL: Color
    val colorSlotM: Color
    val colorSlotN: Color
    val colorSlotO: Color
    val colorSlotP: Color
    val colorSlotQ: Color
    val colorSlotR: Color
    val colorSlotS: Color
    val colorSlotT: Color
    val colorSlotU: Color
    val colorSlotV: Color
    val colorSlotW: Color
    val colorSlotX: Color
    val colorSlotY: Color
    val colorSlotZ: Color

    // Lowercase color slots
    val colorSlotLowerA: Color
    val colorSlotLowerB: Color
    val colorSlotLowerC: Color
    val colorSlotLowerD: Color
    val colorSlotLowerE: Color
    val colorSlotLowerF: Color
    val colorSlotLowerG: Color
    val colorSlotLowerH: Color
    val colorSlotLowerI: Color
    val colorSlotLowerJ: Color
    val colorSlotLowerK: Color
    val colorSlotLowerL: Color
    val colorSlotLowerM: Color
    val colorSlotLowerN: Color
    val colorSlotLowerO: Color
    val colorSlotLowerP: Color
    val colorSlotLowerQ: Color
    val colorSlotLowerR: Color
    val colorSlotLowerS: Color
    val colorSlotLowerT: Color
    val colorSlotLowerU: Color
    val colorSlotLowerV: Color
    val colorSlotLowerW: Color
    val colorSlotLowerX: Color
    val colorSlotLowerY: Color
    val colorSlotLowerZ: Color

    // Lowercase + 0 color slots
    val colorSlotLowerA0: Color
    val colorSlotLowerB0: Color
    val colorSlotLowerC0: Color
    val colorSlotLowerD0: Color
    val colorSlotLowerE0: Color
    val colorSlotLowerF0: Color
    val colorSlotLowerG0: Color
    val colorSlotLowerH0: Color
    val colorSlotLowerI0: Color
    val colorSlotLowerJ0: Color
    val colorSlotLowerK0: Color
    val colorSlotLowerL0: Color
    val colorSlotLowerM0: Color
    val colorSlotLowerN0: Color
    val colorSlotLowerO0: Color
    val colorSlotLowerP0: Color

    // Named roles
    val accentColor: Color
    val alertBackground: Color
    val alertIcon: Color
    val background: Color
    val backgroundColor: Color
    val backgroundPrimary: Color
    val backgroundSecondary: Color
    val bannerBackground: Color
    val blockedColor: Color
    val borderColor: Color
    val checkedColor: Color
    val dateText: Color
    val defaultColor: Color
    val dialogBackground: Color
    val disabled: Color
    val disabledColor: Color
    val divider: Color
    val dividerColor: Color
    val error: Color
    val errorText: Color
    val expiredText: Color
    val grantedColor: Color
    val headerBackground: Color
    val iconButton: Color
    val iconColor: Color
    val iconTint: Color
    val iconUntinted: Color
    val indicatorBackground: Color
    val indicatorContent: Color
    val infoBackground: Color
    val informationText: Color
    val itemBackground: Color
    val link: Color
    val listBackground: Color
    val menuBackgroundColor: Color
    val menuItemBackgroundColor: Color
    val moduleBackground: Color
    val notificationContent: Color
    val notificationImportant: Color
    val notificationRegular: Color
    val onPrimary: Color
    val onSurface: Color
    val overlayBackground: Color
    val pagerIndicatorActiveDot: Color
    val pagerIndicatorDot: Color
    val primary: Color
    val progressIndicator: Color
    val rippleColor: Color
    val screenBackground: Color
    val secondary: Color
    val secondaryText: Color
    val sectionHeaderBackground: Color
    val sliderActiveTick: Color
    val sliderActiveTrack: Color
    val sliderInactiveTrack: Color
    val sliderThumb: Color
    val surface: Color
    val switchThumbChecked: Color
    val switchThumbCheckedDisabled: Color
    val switchThumbUnchecked: Color
    val switchThumbUncheckedDisabled: Color
    val switchTrackChecked: Color
    val switchTrackCheckedDisabled: Color
    val switchTrackUnchecked: Color
    val switchTrackUncheckedDisabled: Color
    val t100: Color
    val tabIndicator: Color
    val tabRowBackground: Color
    val tabRowContent: Color
    val tabTextSelected: Color
    val tabTextUnselected: Color
    val textColor: Color
    val textOnBanner: Color
    val textPrimary: Color
    val textSecondary: Color
    val uncheckedColor: Color
}
