/*
 * Stand-in for SceneView's math helpers (io.github.sceneview, not served): conversions between the
 * collision types and kotlin-math.
 */
package io.github.sceneview.math

import dev.romainguy.kotlin.math.Float3
import dev.romainguy.kotlin.math.Mat4
import io.github.sceneview.collision.Matrix
import io.github.sceneview.collision.Vector3

fun Mat4.toMatrix(): Matrix = Matrix(toFloatArray())

fun Vector3.toFloat3(): Float3 = Float3(x, y, z)
