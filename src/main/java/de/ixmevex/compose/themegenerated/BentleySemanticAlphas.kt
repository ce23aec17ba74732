/*
 * The contract for theme alpha sets, implemented by BentleyDarkAlphas and BentleyLightAlphas.
 */
package de.ixmevex.compose.themegenerated

sealed interface BentleySemanticAlphas {
    val alpha: Float
}
