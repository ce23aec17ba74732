/*
 * Dark-theme alpha constants; only alpha is reachable through BentleySemanticAlphas, the rest by
 * direct reference.
 */
package de.ixmevex.compose.themegenerated

internal object BentleyDarkAlphas : BentleySemanticAlphas {
    val alpha0 = 0.0f
    val alpha20 = 0.2f
    val alpha90 = 0.9f
    val alpha32 = 0.32f
    override val alpha: Float = 0.3f
    val alpha60 = 0.6f
}
