/*
 * An optional center point with angle, plus the width between the two trajectory lines.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory

import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.PointWithAngle

data class LastMoveData(
    val centerPosition: PointWithAngle?,
    val width: Double
)
