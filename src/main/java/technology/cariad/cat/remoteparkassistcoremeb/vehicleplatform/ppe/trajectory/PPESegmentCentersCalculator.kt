/*
 * Computes one center per trajectory segment: the point where the normals to the headings of two
 * neighbouring trajectory points cross. calculateSegmentCenters walks the neighbouring pairs and
 * hands each pair to calculateSegmentCenter, which builds the two normal lines and intersects
 * them. Both methods live in the companion and share no state.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.trajectory

import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.add
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.Line
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.PointWithAngle
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.Vector2D
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.fromPolar
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.plus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.round
import kotlin.math.PI

/**
 * Utility responsible for segmen lines intersects calculation
 */
abstract class PPESegmentCentersCalculator {
    companion object {
        private const val NORMAL_LENGTH = 150.0
        private const val PRECISION = 10

        /**
         * Intersection of the normals through both points, rounded with [PRECISION]; null if there is none.
         */
        fun calculateSegmentCenter(
            p1: PointWithAngle,
            p2: PointWithAngle,
        ): Vector2D? {
            // Rotating each heading by a quarter turn gives the normal direction. The 150 length
            // only sets how far each line's second point lies from its trajectory point.
            val first = fromPolar(p1.angle + PI / 2, NORMAL_LENGTH)
            val second = fromPolar(p2.angle + PI / 2, NORMAL_LENGTH)

            val line1 = Line.fromTwoPoints(p1.vector, p1.vector.add(first))
            val line2 = Line.fromTwoPoints(p2.vector, p2.vector.add(second))

            if (line1 != null && line2 != null) {
                return line1.intersect(line2)?.round(PRECISION)
            }
            return null
        }

        fun calculateSegmentCenters(
            numberOfPoints: Int,
            trajectoryPoints: List<PointWithAngle>,
        ): List<Vector2D> {
            val result: MutableList<Vector2D> = mutableListOf()

            // Runs numberOfPoints - 1 times, so 0 or 1 gives an empty list. A pair with an index
            // beyond the list is skipped. A pair without an intersection still adds (0, 0), so 4
            // points with numberOfPoints 4 give 3 centers.
            for (i in 0 until numberOfPoints - 1) {
                val startPoint = trajectoryPoints.getOrNull(i)
                val endPoint = trajectoryPoints.getOrNull(i + 1)

                if (startPoint != null && endPoint != null) {
                    result.add(calculateSegmentCenter(startPoint, endPoint) ?: Vector2D(0.0, 0.0))
                }
            }

            return result
        }
    }
}
