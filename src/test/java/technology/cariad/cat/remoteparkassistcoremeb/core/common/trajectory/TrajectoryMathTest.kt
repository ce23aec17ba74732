/*
 * The swept outline of a vehicle follows from its dimensions and pose, and the outlines of two
 * positions merge into one polygon.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory

import kotlin.math.PI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.Polygon
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.Vector2D
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.containsNear
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.isCloseTo
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.union

class TrajectoryMathTest {

    private val dimensions = VehicleDimensions(
        frontOverhangInMeter = 1.0,
        rearOverhangInMeter = 0.5,
        wheelbaseInMeter = 3.0,
        widthInMeter = 1.8,
        mirrorWidthInMeter = 0.1
    )

    private fun assertNear(expected: Vector2D, actual: Vector2D) =
        assertTrue("expected $expected, got $actual", expected.isCloseTo(actual, 1e-6))

    @Test
    fun bumperLinesFollowDimensionsAndHeading() {
        // Facing +y from (1, 2): the car's left is -x, half the width with mirrors is 1.0.
        val position = VehiclePositionImpl(Vector2D(1.0, 2.0), PI / 2, dimensions)
        val pair = TrajectoryCalculator.createTrajectoryPair(position)

        assertNear(Vector2D(0.0, 1.5), pair.left[0])
        assertNear(Vector2D(0.0, 6.0), pair.left[1])
        assertNear(Vector2D(2.0, 1.5), pair.right[0])
        assertNear(Vector2D(2.0, 6.0), pair.right[1])
        assertEquals(4.5, dimensions.lengthInMeter, 1e-9)
    }

    @Test
    fun overlappingOutlinesMergeIntoOne() {
        val a = Polygon(listOf(Vector2D(0.0, 0.0), Vector2D(2.0, 0.0), Vector2D(2.0, 2.0), Vector2D(0.0, 2.0)))
        val b = Polygon(listOf(Vector2D(1.0, 1.0), Vector2D(3.0, 1.0), Vector2D(3.0, 3.0), Vector2D(1.0, 3.0)))

        val outline = a.union(b)

        assertEquals(8, outline.size)
        listOf(Vector2D(0.0, 0.0), Vector2D(3.0, 3.0), Vector2D(2.0, 1.0), Vector2D(1.0, 2.0)).forEach {
            assertTrue("$it missing from $outline", it.containsNear(outline))
        }
        // the inner corners of the overlap are gone
        assertTrue(!Vector2D(1.0, 1.0).containsNear(outline))
    }
}
