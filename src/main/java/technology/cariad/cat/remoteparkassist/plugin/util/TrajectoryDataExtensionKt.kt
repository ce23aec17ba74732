/*
 * Converts trajectory mesh triangles into a flat list of 3D vertices for Sceneview, and adds a
 * radians-to-degrees helper.
 */
package technology.cariad.cat.remoteparkassist.plugin.util

import dev.romainguy.kotlin.math.Float3

import kotlin.Triple
import kotlin.math.PI

import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.TrajectoryData
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.Vector2D

fun TrajectoryData.trajectoryVertices(): List<Float3> {
    return mesh.triangles.triangleVertices()
}

/**
 * Each triangle contributes its three corners in order, so two triangles give six Float3 values,
 * all at the given z.
 */
fun List<Triple<Vector2D, Vector2D, Vector2D>>.triangleVertices(z: Float = 0f): List<Float3> =
    flatMap { triangle -> listOf(triangle.first.toFloat3(z),triangle.second.toFloat3(z),triangle.third.toFloat3(z) )}

fun Vector2D.toFloat3(z: Float = 0f): Float3 {
    // points for Sceneview are flipped on the x axis
    val flippedX = -this.x.toFloat()
    return Float3(flippedX, this.y.toFloat(), z)
}

/**
 * For example, (PI / 2) as a Float gives 90.0.
 */
internal fun Float.radiansToDegrees(): Float = (this * 180 / PI).toFloat()
