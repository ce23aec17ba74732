/*
 * Three fixed dp elevation levels; medium and high are both 8 dp.
 */
package de.ixmevex.compose.theme

import androidx.compose.ui.unit.dp

object BentleyElevations {
    val lowElevation = 1.dp

    val mediumElevation = 8.dp

    val highElevation = 8.dp
}
