/*
 * Dark-theme opacity levels; only MediumAlpha is reachable through the shared alpha interface.
 */
package de.ixmevex.bentleyui.theme

object BentleyDarkAlphas : BentleySemanticAlphas {
    val StrongAlpha: Float = 0.9f
    override val MediumAlpha: Float = 0.6f
    val LightAlpha: Float = 0.3f
    val SoftAlpha: Float = 0.24f
    val FaintAlpha: Float = 0.2f
}
