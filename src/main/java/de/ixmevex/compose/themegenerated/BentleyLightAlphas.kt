/*
 * Light-theme alpha constants, equal to the dark set value for value.
 */
package de.ixmevex.compose.themegenerated

internal object BentleyLightAlphas : BentleySemanticAlphas {
    val alpha0 = 0.0f
    val alpha20 = 0.2f
    val alpha90 = 0.9f
    val alpha32 = 0.32f
    override val alpha: Float = 0.3f
    val alpha60 = 0.6f
}
