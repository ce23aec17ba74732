/*
 * A single shared cubic Bézier easing curve with fixed control points, for Compose animations.
 */
package de.ixmevex.compose.theme

import androidx.compose.animation.core.CubicBezierEasing

object BentleyEasing {
    val easing = CubicBezierEasing(0.75f, 0.02f, 0.5f, 1.0f)
}
