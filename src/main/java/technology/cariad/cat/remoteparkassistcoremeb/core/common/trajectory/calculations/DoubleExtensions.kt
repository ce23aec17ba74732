/*
 * Rounds to decimalPrecision places (default 5) by scaling with 10^n: 1.234567 becomes 1.23457.
 */
@file:JvmName("DoubleKt")

package technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations

import kotlin.math.pow
import kotlin.math.round

fun Double.roundToDecimals(decimalPrecision: Int = 5): Double {
    val multiplier = 10.0.pow(decimalPrecision)
    return round(this * multiplier) / multiplier
}
