/*
 * Holds the left and right point of one vehicle cross-section, printed as "(left, right)".
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory

import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.Vector2D

data class VehicleSidePointsPair(
    val left: Vector2D,
    val right: Vector2D,
) {
    override fun toString(): String {
        val left = left
        val right = right
        return "($left, $right)"
    }
}
