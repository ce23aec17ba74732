/*
 * Elevation values in density-independent pixels; DefaultElevation and MediumElevation are equal
 * at 8 dp.
 */
package de.ixmevex.bentleyui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object BentleyElevations {
    val DefaultElevation: Dp = 8.dp
    val MediumElevation: Dp = 8.dp
    val HairlineElevation: Dp = 1.dp
    }
