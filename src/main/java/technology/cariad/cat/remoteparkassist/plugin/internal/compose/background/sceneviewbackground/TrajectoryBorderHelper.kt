/*
 * Builds the triangle mesh for a trajectory border line and packs vertex and index arrays into
 * direct native-order buffers. buildBorderMesh turns each pair of neighbouring points into a
 * separate quad of width borderWidth centred on the segment.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal.compose.background.sceneviewbackground

import dev.romainguy.kotlin.math.Float3
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.ShortBuffer
import kotlin.math.sqrt

/**
 * Uses four bytes per float; rewind sets the position back to 0 so that the buffer is read from
 * the start.
 */
internal fun FloatArray.toFloatBuffer(): Buffer =
    ByteBuffer
        .allocateDirect(this.size * 4)
        .order(ByteOrder.nativeOrder())
        .asFloatBuffer()
        .put(this)
        .rewind()

internal fun buildBorderMesh(vertices: List<Float3>): Pair<FloatArray, ShortArray> {
    val borderWidth = 0.05f
    val verticesList = mutableListOf<Float>()
    val indicesList = mutableListOf<Short>()
    var index = 0

    // Fewer than two points give no segments, so both arrays come back empty.
    for (i in 0..< vertices.size - 1) {
        val p1 = vertices[i]
        val p2 = vertices[i + 1]

        val dx = p2.x - p1.x
        val dy = p2.y - p1.y
        val segmentLength = sqrt(dx * dx + dy * dy)
        // Repeated points give a zero-length segment, which is skipped before the division below;
        // index does not advance for it.
        if (segmentLength == 0f) continue

        // The unit normal is the segment direction turned a quarter turn. Example: dx = 1 and dy =
        // 0 give (0, 1); with borderWidth 0.05 the quad then spans 0.025 to either side.
        val nx = -dy / segmentLength
        val ny = dx / segmentLength

        val offsetX = nx * borderWidth / 2
        val offsetY = ny * borderWidth / 2

        // Offset p1
        val p1a = floatArrayOf(p1.x + offsetX, p1.y + offsetY, 0f)
        // Every output z is 0, whatever the input points hold.
        val p1b = floatArrayOf(p1.x - offsetX, p1.y - offsetY, 0f)

        // Offset p2
        val p2a = floatArrayOf(p2.x + offsetX, p2.y + offsetY, 0f)
        val p2b = floatArrayOf(p2.x - offsetX, p2.y - offsetY, 0f)

        // Add vertices
        verticesList += listOf(p1a, p1b, p2a, p2b).flatMap { it.toList() }

        // Add indices (two triangles)
        indicesList += listOf(
            index + 0, index + 1, index + 2,
            index + 1, index + 3, index + 2,
        ).map { it.toShort() }

        // Each quad adds four vertices and shares none with its neighbours, so the indices of the
        // next quad start four higher.
        index += 4
    }

    return verticesList.toFloatArray() to indicesList.toShortArray()
}

internal fun ShortArray.toShortBuffer(): ShortBuffer =
    ByteBuffer
        .allocateDirect(this.size * 2)
        .order(ByteOrder.nativeOrder())
        .asShortBuffer()
        .apply {
            // flip sets the limit to the number of shorts written and the position to 0.
            put(this@toShortBuffer); flip()
        }
