/*
 * Named color slots that a theme color set must fill, which widgets read by name, such as
 * colorSlotY and colorSlotL on BentleyTheme.colors. Slots come in three groups: uppercase letters,
 * lowercase letters, and lowercase letters with a 0 suffix. The names carry no role, so a slot's
 * purpose can be found only at its call sites.
 */
package de.ixmevex.compose.themegenerated

import androidx.compose.ui.graphics.Color

/**
 * Because the interface is sealed, implementations must sit in this module and package, so the
 * compiler knows every color set and a when over them can be exhaustive. Every implementation must
 * supply all 68 slots, and adding a slot here breaks each one until it is filled.
 */
internal sealed interface BentleySemanticColors {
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
}
