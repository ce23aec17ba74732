/*
 * Provides 2D vector arithmetic, angles, rotation, distances and tolerance checks on Vector2D. It
 * also converts between double vectors and the clipper's integer LongPoint, which polygon union
 * uses. Both conversions share one scale factor, so a round trip keeps five decimal places.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.pow
import kotlin.math.roundToLong
import kotlin.math.sin
import kotlin.math.sqrt

import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.external.clipper.LongPoint

/**
 * Factor 100000 between doubles and LongPoint integers: x = 1.234567 becomes 123457 and comes back
 * as 1.23457.
 */
val scale = 10.0.pow(5.0)

fun Vector2D.add(v: Vector2D): Vector2D {
    return Vector2D(x + v.x, y + v.y)
}

fun Vector2D.subtract(v : Vector2D) : Vector2D {
    return Vector2D(x - v.x, y - v.y)
}

fun Vector2D.negate(): Vector2D {
    return Vector2D(-x, -y)
}

fun Vector2D.multiply(factor: Double): Vector2D {
    return Vector2D(x * factor, y * factor)
}

fun Vector2D.divide(v : Int) : Vector2D {
    return Vector2D(x / v, y / v)
}

fun Vector2D.length(): Double {
    return sqrt((x * x) + (y * y))
}

fun Vector2D.magnitude(): Double {
    return hypot(x, y)
}

/**
 * Returns null for a zero-length vector instead of dividing by zero, so direction between
 * coincident points is also null.
 */
fun Vector2D.normalize(): Vector2D? {
    val len = length()
    return if (len == 0.0) null else Vector2D(x / len, y / len)
}

// Dot product of two vectors
fun Vector2D.dot(vector: Vector2D): Double {
    return dotComponents(x, vector.x, y, vector.y)
}

// Angle of vector with respect to positive x-axis
fun Vector2D.angle(): Double {
    val angle = atan2(y, x)
    return angle.normalizeAngle()
}

// Angle between two vectors
fun Vector2D.angleBetween(vector: Vector2D): Double {
    val product = magnitude() * vector.magnitude()
    var cosPhi = dot(vector) / product
    cosPhi = cosPhi.coerceIn(-1.0, 1.0)

    // Away from ±1, acos is used directly. Near ±1 acos loses precision, so the angle comes from
    // the cross product's magnitude via asin and becomes PI - angle when cosPhi is negative.
    if (abs(cosPhi) < 0.9999)
        return acos(cosPhi)

    val sinPhi = abs(x * vector.y - y * vector.x) / product

    val angle = asin(sinPhi)

    return if (cosPhi >= 0) angle else PI - angle
}

/**
 * Positive angles rotate counter-clockwise in standard axes: (1, 0) rotated by PI/2 gives about
 * (0, 1).
 */
fun Vector2D.rotate(angleRadians: Double): Vector2D {
    val cosTheta = cos(angleRadians)
    val sinTheta = sin(angleRadians)
    val newX = x * cosTheta - y * sinTheta
    val newY = x * sinTheta + y * cosTheta
    return Vector2D(newX, newY)
}

fun Vector2D.toLongPoint(): LongPoint {
    return LongPoint(
        (x * scale).roundToLong(),
        (y * scale).roundToLong()
    )
}

fun LongPoint.toVector2D(): Vector2D {
    return Vector2D(
        x / scale,
        y / scale
    )
}

fun Vector2D.round(decimalPrecision: Int = 5): Vector2D {
    return Vector2D(x.roundToDecimals(decimalPrecision), y.roundToDecimals(decimalPrecision))
}

fun Vector2D.direction(vector: Vector2D): Vector2D? {
    return vector.subtract(this).normalize()
}

fun Vector2D.distance(vector: Vector2D): Double {
    return hypot(x - vector.x, y - vector.y)
}

fun fromPolar(angle: Double, magnitude: Double = 1.0): Vector2D {
    return Vector2D(cos(angle), sin(angle)).multiply(magnitude)
}

fun dotComponents(a1: Double, b1: Double, a2: Double, b2: Double): Double {
    return a1 * b1 + a2 * b2
}

/**
 * The test is strict, so a difference exactly equal to precision does not count as close.
 */
fun Double.isClose(other: Double, precision: Double): Boolean {
    return abs(this - other) < precision
}

fun Vector2D.isCloseTo(vector: Vector2D, precision: Double = 1e-6): Boolean {
    return x.isClose(vector.x, precision) && y.isClose(vector.y, precision)
}

/**
 * Returns false for an empty list. Each axis is checked first so far points are skipped before the
 * squared distance is computed. The last test is strict: with precision 0.05, dx 0.03 and dy 0.04
 * give 0.0025, which is not below 0.0025, so they do not match.
 */
fun Vector2D.containsNear(list: Collection<Vector2D>, precision: Double = 0.05): Boolean {
    val preciseSquare = precision * precision

    for (other in list) {
        val dx: Double = x - other.x
        if (kotlin.math.abs(dx) > precision) continue
        val dy: Double = y - other.y
        if (kotlin.math.abs(dy) > precision) continue
        if (dx * dx + dy * dy < preciseSquare) return true
    }

    return false
}
