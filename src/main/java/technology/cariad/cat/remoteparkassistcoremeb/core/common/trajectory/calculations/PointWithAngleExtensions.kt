/*
 * Composes a local pose (the receiver) with an origin pose, so a + b differs from b + a. Angles
 * above 2π wrap down, so 1.5π + π becomes 0.5π, and negative angles are left as they are.
 */
@file:JvmName("PointWithAngleKt")

package technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations

import kotlin.math.PI

operator fun PointWithAngle.plus(origin: PointWithAngle): PointWithAngle {
    // Rotate the local point, translate it by the origin and round it
    val worldPoint = ((vector.rotate(origin.angle)).add(origin.vector)).round()
    // Add angles and reduce to at most 2π
    var newAngle = angle + origin.angle
    while (newAngle > 2 * PI) newAngle -= 2 * PI
    return PointWithAngle(worldPoint, newAngle)
}
