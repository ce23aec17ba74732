/*
 * Builds the outline of the area the vehicle sweeps between two positions. buildTrajectoryPair
 * measures how far the heading turned and passes the work to a straight, small-arc or large-arc
 * builder. The arc builders join fixed bumper and rear-axle corner points with arcs sampled by
 * discretizeArc, which first refines the circle center through computeArcCenter. Separately,
 * findIntersectionIndex casts a line perpendicular to the heading from the vehicle point and
 * reports the first outline side it crosses. All functions sit in the companion object and keep no
 * state, so calls can come in any order.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory

import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.Line
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.PointWithAngle
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.Vector2D
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.add
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.direction
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.distance
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.fromPolar
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.normalizeAngle
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.pairWithNext
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.round
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.roundToDecimals
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.subtract
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.absoluteValue

/**
 * Handles the calculations needed to interpolate a trajectory segment between two vehicle states
 */
internal abstract class TrajectorySegmentCalculations {
    companion object {

        /**
         * Computes the center point of an arc segment of a circle, the circle that is defined
         * by the segment center and the two given points.
         * @param segmentCenter The vector of the point the segment describes an arc around
         *  (center of the related trajectory segment).
         * @param fromVector Vector of the starting point.
         * @param toVector Vector of the ending point.
         * @param tolerance Maximum allowed difference between the 2 distances for
         *  the segmentCenter to be considered valid.
         */
        private fun computeArcCenter(
            segmentCenter: Vector2D,
            fromVector: Vector2D,
            toVector: Vector2D,
            tolerance: Double = 2e-2,
        ): Vector2D {
            // If the distances are roughly the same, the segment center already is the arc center.
            val withinTolerance = (segmentCenter.distance(fromVector) - segmentCenter.distance(toVector
            )).absoluteValue <= tolerance
            // Both radii agree to within the tolerance, so segmentCenter already serves as the
            // center; for example, distances 5.000 and 5.015 differ by 0.015 ≤ 0.02.
            if (withinTolerance) {
                return segmentCenter
            }

            // Construct the lines which are the arc chords and form the perpendicular Bisectors.
            val vectorDirection = fromVector.direction(toVector) ?: return segmentCenter
            val direction = Line
                .fromPointAndDirection(segmentCenter, vectorDirection) ?: return segmentCenter
            // Every point on the chord's perpendicular bisector is equally far from fromVector and
            // toVector, so where it crosses the line through segmentCenter lies a center whose two
            // radii match; lines that do not cross fall back to segmentCenter.
            val perpendicularBisector = Line.perpendicularBisector(fromVector, toVector) ?: return segmentCenter
            // Point where the perpendicular bisectors of the arc chords intersect
            // is the root of the circle segment.
            return direction.intersect(perpendicularBisector) ?: segmentCenter
        }

        /**
         * Constructs two lists out of trajectory segment points, which will subsequently be
         * rasterized into a mesh.
         * Depending on the direction in which the vehicle moved and the angle through which it turned,
         * the method takes into account multiple edge cases, for which the resulting trajectory shape
         * will differ.
         * @param segmentCenter The vector of the point the segment describes an arc around (center of the related trajectory segment).
         * @param vehiclePosition The vehicle state object in its current position/orientation.
         * @param nextVehiclePosition The vehicle state object in its next position/orientation.
         * @param discretizeStep Maximum step before new sampling point is created.
         * @return A [TrajectoryPair] object, where
         *   left = list of vectors that form the trajectory shape on the left side of the segment.
         *   right = list of vectors that form the trajectory shape on the right side of the segment.
         */
        fun buildTrajectoryPair(
            segmentCenter: Vector2D,
            vehiclePosition: VehiclePosition,
            nextVehiclePosition: VehiclePosition,
            discretizeStep: Double
        ): TrajectoryPair {
            // Wraps the heading change into [0, 2π) when the raw difference lies in (−2π, 2π). A
            // clockwise turn of 0.3 rad gives −0.3 + 2π ≈ 5.98, so turns in that sense land above
            // π and take the large-arc branch, while a counter-clockwise 0.3 rad stays 0.3.
            val vehicleRotationAngle =
                (nextVehiclePosition.angle - vehiclePosition.angle).let {
                    if (it < 0) it + (2 * PI) else it
                }
            val isBigArc = vehicleRotationAngle > PI

            return when {
                // A change within 0.01 rad of zero in either sense counts as straight: a raw
                // difference of −0.005 wraps to about 6.278, which is above 2π − 0.01 ≈ 6.273.
                vehicleRotationAngle < 1e-2 || vehicleRotationAngle > 2 * PI - 1e-2 -> {
                    buildStraightPair(
                        vehiclePosition,
                        nextVehiclePosition
                    )
                }

                // Reached only for wrapped angles in (π, 2π − 0.01].
                isBigArc -> {
                    buildLargeArcPair(
                        vehiclePosition,
                        nextVehiclePosition,
                        segmentCenter,
                        discretizeStep
                    )
                }

                else -> {
                    // Covers wrapped angles in [0.01, π]; exactly π counts as a small arc because
                    // isBigArc needs more than π.
                    buildSmallArcPair(
                        vehiclePosition,
                        nextVehiclePosition,
                        segmentCenter,
                        discretizeStep
                    )
                }
            }.let {
                TrajectoryPair(
                    left = it.left.map(Vector2D::round),
                    right = it.right.map(Vector2D::round)
                )
            }
        }

        /**
         * Discretizes a circular arc between two endpoints into a list of positions at a given
         * step size (maximum distance between two points).
         * @param segmentCenter The vector of the point the segment describes an arc around (center of the related trajectory segment).
         * @param arcFrom The starting position of the arc as a [Vector2D] object.
         * @param arcTo The ending position of the arc as a [Vector2D] object.
         * @param stepSize Maximum distance between two points on the arc, defining the discretization precision.
         * @return List of [Vector2D] objects (x and y coordinates) representing the discrete positions
         * along the arc, excluding its starting but including its ending point. Returns an empty list if
         * the calculation cannot be completed
         */
        private fun discretizeArc(
            segmentCenter: Vector2D,
            arcFrom: Vector2D,
            arcTo: Vector2D,
            stepSize: Double
        ): List<Vector2D> {
            // The refined center keeps both endpoints at nearly the same radius, so sampled points
            // do not jump in distance along the arc.
            val center = computeArcCenter(segmentCenter, arcFrom, arcTo)
            val result = mutableListOf<Vector2D>()
            // Averaging the two radii spreads any remaining mismatch, which can be up to the full
            // difference when computeArcCenter fell back to segmentCenter.
            val averageRadius = (center.distance(arcFrom) + center.distance(arcTo)) / 2
            val startAngleLine = Line.fromTwoPoints(center, arcFrom)
            // If either center-to-endpoint line cannot be formed, the empty list is returned, and
            // the calling builder keeps only its fixed corner points.
            var startAngle =
                startAngleLine?.getDirectionAngle() ?: return result
            val endAngleLine = Line.fromTwoPoints(center, arcTo)
            // The sign of the sweep after normalizeAngle sets the direction in which samples
            // advance from startAngle.
            val angleDelta = ((endAngleLine?.getDirectionAngle() ?: return result) - startAngle).normalizeAngle()
            // Arc length is the radius times the absolute sweep.
            val seriesLength = abs(averageRadius * angleDelta)
            // rint rounds to the nearest piece count, with halves going to even. With radius 5, a
            // sweep of 0.5 rad and step 1, the length 2.5 gives 2 pieces: one computed point at
            // startAngle + 0.25, plus arcTo. A length of at most half a step gives 0 pieces and an
            // empty list, without arcTo.
            val pieces = Math.rint(seriesLength / stepSize).toInt()
            if (pieces > 0) {
                val angleStep = angleDelta / pieces
                // Only pieces − 1 points are computed; the last sample is arcTo itself, so the arc
                // ends exactly on its endpoint even when averageRadius differs from that point's
                // own distance to center.
                for (i in 0 until pieces - 1) {
                    startAngle += angleStep
                    // Each sample is center shifted by fromPolar of the accumulated angle with
                    // magnitude averageRadius.
                    result += center.add(
                        fromPolar(
                            angle = startAngle,
                            magnitude = averageRadius
                        )
                    )
                }
                result += arcTo
            }
            return result
        }

        /**
         * Checks each side of a given segment to see where it intersects the direction of the steering line.
         * Will return the index of the first side where an intersection occurs for use with trajectory mesh creation.
         *
         * @param vehiclePosition A [PointWithAngle] object containing the center of the vehicle and the
         * direction in which the vehicle is currently pointing
         * @param trajectoryPoints A list of vectors for which the direction of the steering line will be checked for intersections.
         * @param numberOfPoints The total number of points in the trajectory that are considered.
         * @return The index of the side where the steering line first intersects. If there is no such
         * index among the segments considered, -2 will be returned
         */
        fun findIntersectionIndex(
            vehiclePosition: PointWithAngle,
            trajectoryPoints: List<Vector2D>,
            numberOfPoints: Int
        ): Int {
            // Without a steering line no side can be tested, and the result is the same −2 as a
            // miss.
            val steeringLine: Line = createSteeringLine(vehiclePosition) ?: return -2

            // Sides i = 0 .. numberOfPoints − 2 run from point i to point i + 1, so numberOfPoints
            // can limit the search to a prefix of trajectoryPoints; below 2 the range is empty and
            // −2 follows.
            indices@ for (i in 0..numberOfPoints - 2) {
                // A null pair from pairWithNext skips that index instead of ending the search.
                val (start, end) = trajectoryPoints.pairWithNext(i) ?: continue@indices
                val calculateLine = Line.fromTwoPoints(start, end)
                // A side whose line cannot be built, or whose line does not meet the steering
                // line, is skipped.
                val intersection = calculateLine?.intersect(steeringLine) ?: continue@indices
                val intersectsCurrentSegment =
                    isIntersectionOnSegment(start, end, intersection, i, numberOfPoints)
                // Sides are tested from index 0 upward, so the lowest matching index wins even
                // when later sides are also crossed.
                if (intersectsCurrentSegment) {
                    return i
                }
            }

            return -2
        }

        private fun isIntersectionOnSegment(
            start: Vector2D,
            end: Vector2D,
            intersection: Vector2D,
            index: Int,
            numberOfPoints: Int
        ): Boolean {
            // The intersection lies somewhere on the line through start and end, and it is inside
            // the side exactly when neither endpoint is farther from it than the side length.
            // Example: a side of 2.0 with distances 1.2 and 0.8 passes, while distances 2.3 and
            // 0.3, past the end, fail.
            val side = start.distance(end)
            val distanceToIntersection = start.distance(intersection)
            val distanceFromIntersection = end.distance(intersection)
            // Rounding both sides of each comparison lets a hit right on a corner pass despite
            // floating-point error.
            val isIntersectionOnSideBoundary =
                distanceToIntersection.roundToDecimals() <= side.roundToDecimals() &&
                    distanceFromIntersection.roundToDecimals() <= side.roundToDecimals()
            // The first side also accepts a hit up to 0.05 from its start, even outside the side:
            // a side of 2.0 with distances 0.03 and 2.03 fails the boundary test but passes here.
            // The last side considered gets the same allowance at its end.
            val isIntersectionIsBackCorner =
                index == 0 && distanceToIntersection <= 0.05
            val isIntersectionAtFirstCorner =
                index == numberOfPoints - 2 && distanceFromIntersection <= 0.05
            return isIntersectionOnSideBoundary || isIntersectionIsBackCorner || isIntersectionAtFirstCorner
        }

        /**
         * Creates a steering line for use when calculating trajectory intersections.
         */
        private fun createSteeringLine(
            currentVehiclePoint: PointWithAngle,
            steeringLineLength: Double = 150.0
        ): Line? {
            // The second point lies steeringLineLength (150 by default) away from the vehicle
            // point, at the heading plus a quarter turn, so the line runs sideways across the
            // vehicle's direction.
            val steeringPerpendicularVector = fromPolar(
                angle = currentVehiclePoint.angle + PI / 2f,
                magnitude = steeringLineLength
            )
            // The result is whatever Line.fromTwoPoints yields, including null.
            return Line.fromTwoPoints(
                currentVehiclePoint.vector,
                currentVehiclePoint.vector.add(steeringPerpendicularVector)
            )
        }

        // -- Trajectory building methods --

        /**
         * Builds a simplified trajectory pair for a straight-line vehicle movement by connecting
         * the rear and front bumper points to create the trajectory boundaries on both sides.
         *
         * @return A TrajectoryPair describing the straight trajectory path without arcs.
         */
        private fun buildStraightPair(
            vehicleInCurrentPosition: VehiclePosition,
            vehicleInNextPosition: VehiclePosition
        ) = TrajectoryPair(
            left = listOf(
                vehicleInCurrentPosition.rearBumperPoints.left,
                vehicleInNextPosition.frontBumperPoints.left
            ),
            right = listOf(
                vehicleInNextPosition.frontBumperPoints.right,
                vehicleInCurrentPosition.rearBumperPoints.right
            )
        )

        /**
         * Creates a trajectory pair for a rotation of at most half a turn, with arcs on the right side
         * of the current position and the left side of the next position.
         */
        private fun buildSmallArcPair(
            vehicleInCurrentPosition: VehiclePosition,
            vehicleInNextPosition: VehiclePosition,
            segmentCenter: Vector2D,
            discretizeStep: Double
        ): TrajectoryPair {
            // In every builder, the first entry of each point pair goes to the left list and the
            // second entry to the right list.
            val left = mutableListOf<Vector2D>()
            val right = mutableListOf<Vector2D>()

            // Reflects the second rear bumper point through the second rear axle side point: a
            // bumper at (0,0) with the axle point at (1,0) gives (2,0), as far ahead of the axle
            // as the bumper is behind it.
            val rearExtensionVectorStart =
                vehicleInCurrentPosition.rearAxleSidePoints.right.add(
                    vehicleInCurrentPosition.rearAxleSidePoints.right.subtract(vehicleInCurrentPosition.rearBumperPoints.right
                    )
                )

            // right side
            right += vehicleInCurrentPosition.rearBumperPoints.right
            // The right side runs forward: rear bumper, arc to the reflected point, current front
            // bumper, then the arc that front corner sweeps to the next position. Each arc leaves
            // out its start, which was added just before it.
            right += discretizeArc(
                segmentCenter,
                vehicleInCurrentPosition.rearBumperPoints.right,
                rearExtensionVectorStart,
                discretizeStep
            )
            right += vehicleInCurrentPosition.frontBumperPoints.right
            right += discretizeArc(
                segmentCenter,
                vehicleInCurrentPosition.frontBumperPoints.right,
                vehicleInNextPosition.frontBumperPoints.right,
                discretizeStep
            )

            // left side
            left += vehicleInNextPosition.frontBumperPoints.left
            // The left side runs backward from the next position: front bumper, rear axle side
            // point, arc back to the current rear axle side point, then the current rear bumper.
            left += vehicleInNextPosition.rearAxleSidePoints.left
            left += discretizeArc(
                segmentCenter,
                vehicleInNextPosition.rearAxleSidePoints.left,
                vehicleInCurrentPosition.rearAxleSidePoints.left,
                discretizeStep
            )

            left += vehicleInCurrentPosition.rearBumperPoints.left

            // The mutable lists are returned as they are, without a copy.
            return TrajectoryPair(left = left, right = right)
        }

        /**
         * Creates a trajectory pair for a rotation of more than half a turn, with arcs on the left side
         * of the current position and the right side of the next position.
         */
        private fun buildLargeArcPair(
            vehicleInCurrentPosition: VehiclePosition,
            vehicleInNextPosition: VehiclePosition,
            segmentCenter: Vector2D,
            discretizeStep: Double
        ): TrajectoryPair {
            // Mirrors buildSmallArcPair with the sides exchanged: the current position's
            // first-entry points get the forward arcs, and the next position's second rear axle
            // point arcs back.
            val left = mutableListOf<Vector2D>()
            val right = mutableListOf<Vector2D>()

            // The same reflection as in buildSmallArcPair, applied to the first rear bumper point
            // and the first rear axle side point.
            val rearExtensionVectorStart =
                vehicleInCurrentPosition.rearAxleSidePoints.left.add(
                    vehicleInCurrentPosition.rearAxleSidePoints.left.subtract(vehicleInCurrentPosition.rearBumperPoints.left
                    )
                )

            // left side
            left += vehicleInCurrentPosition.rearBumperPoints.left
            // Here the left side runs forward: rear bumper, arc to the reflected point, front
            // bumper, then the arc to the next front bumper.
            left += discretizeArc(
                segmentCenter,
                vehicleInCurrentPosition.rearBumperPoints.left,
                rearExtensionVectorStart,
                discretizeStep
            )
            left += vehicleInCurrentPosition.frontBumperPoints.left
            left += discretizeArc(
                segmentCenter,
                vehicleInCurrentPosition.frontBumperPoints.left,
                vehicleInNextPosition.frontBumperPoints.left,
                discretizeStep
            )

            // right side
            right += vehicleInNextPosition.frontBumperPoints.right
            // The right side runs backward from the next front bumper, through the rear axle side
            // arc, to the current rear bumper.
            right += vehicleInNextPosition.rearAxleSidePoints.right
            right += discretizeArc(
                segmentCenter,
                vehicleInNextPosition.rearAxleSidePoints.right,
                vehicleInCurrentPosition.rearAxleSidePoints.right,
                discretizeStep
            )

            right += vehicleInCurrentPosition.rearBumperPoints.right

            // toList copies the lists, so the returned pair does not share this builder's mutable
            // lists.
            return TrajectoryPair(left.toList(), right.toList())
        }
    }
}
