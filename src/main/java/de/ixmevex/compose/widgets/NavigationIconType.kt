/*
 * The navigation icons a BentleyToolbar can show at its start: Back and Cancel, each with its
 * drawable.
 */
package de.ixmevex.compose.widgets

import androidx.annotation.DrawableRes
import de.ixmevex.compose.R

sealed class NavigationIcon(@DrawableRes val iconRes: Int) {
    data object Back : NavigationIcon(R.drawable.ic_back)
    data object Cancel : NavigationIcon(R.drawable.ic_times)
}
