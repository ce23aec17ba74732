/*
 * Clamps an Int into a range: clamp(15, 0, 10) gives 10 and clamp(-3, 0, 10) gives 0.
 */
package uk.co.obtenix.mybentley.navigation

import kotlin.math.min

object MathUtils {
    fun clamp(amount: Int, low: Int, high: Int): Int {
        return if (amount < low) low else min(amount, high)
    }
}
