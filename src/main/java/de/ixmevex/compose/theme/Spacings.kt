/*
 * Fixed dp spacing constants, named by their size, shared by the padding helpers and the widgets.
 */
package de.ixmevex.compose.theme

import androidx.compose.ui.unit.dp

object Spacings {
    val spacing4 = 4.dp
    val spacing8 = 8.dp
    val spacing12 = 12.dp
    val spacing16 = 16.dp
    val spacing24 = 24.dp
    val spacing28 = 28.dp
    val spacing36 = 36.dp
    val spacing40 = 40.dp
    val spacing60 = 60.dp
}
