/*
 * Light-theme opacity levels; they match the dark set except SoftAlpha, 0.33 instead of 0.24.
 */
package de.ixmevex.bentleyui.theme

object BentleyLightAlphas : BentleySemanticAlphas {
    val StrongAlpha: Float = 0.9f
    override val MediumAlpha: Float = 0.6f
    val LightAlpha: Float = 0.3f
    val SoftAlpha: Float = 0.33f
    val FaintAlpha: Float = 0.2f
}
