/*
 * Appends one point as three floats x, y, z, 12 bytes in the buffer's byte order, and returns the
 * same buffer.
 */
@file:JvmName("BaseTrajectoryNodeKt")

package technology.cariad.cat.remoteparkassist.plugin.internal.compose.background.sceneviewbackground

import dev.romainguy.kotlin.math.Float3
import java.nio.ByteBuffer

internal fun ByteBuffer.putVertex(vertex: Float3): ByteBuffer = apply {
    this.putFloat(vertex.x)
    this.putFloat(vertex.y)
    this.putFloat(vertex.z)
}
