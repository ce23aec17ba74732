/*
 * The drawables the design system offers as named icons.
 */
package de.ixmevex.compose.theme

import de.ixmevex.compose.R

object BentleyIcons {
    val ChevronRight: Int = R.drawable.default_chevron
}
