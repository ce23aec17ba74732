/*
 * Draws the left and right borders of a trajectory as one Filament renderable. The renderable is
 * built once in init, with a bounding box set from boundingBoxHalfSizeDimension and culling off.
 * Each updateTrajectory call builds a mesh for each side, joins them into one vertex buffer and
 * one index buffer, passes them to setGeometryAt and flushes the engine.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal.compose.background.sceneviewbackground

import com.google.android.filament.Engine
import com.google.android.filament.MaterialInstance
import com.google.android.filament.RenderableManager
import technology.cariad.cat.remoteparkassist.plugin.TrajectoryDataUI

internal class TrajectoryBorderNode(
    engine: Engine,
    materialInstance: MaterialInstance,
    builder: RenderableManager.Builder.() -> Unit = {},
    boundingBoxHalfSizeDimension: Float = 25f,
) : BaseTrajectoryNode(engine) {

    init {
        RenderableManager.Builder(1)
            .boundingBox(createBox(boundingBoxHalfSizeDimension))
            .material(0, materialInstance)
            .culling(false)
            .apply(builder)
            .build(engine, entity)

        initBuffers()
    }

    override fun updateTrajectory(trajectoryData: TrajectoryDataUI) {
        val leftBorder = trajectoryData.trajectoryLeftBorder.orEmpty()
        val rightBorder = trajectoryData.trajectoryRightBorder.orEmpty()

        // Returns only when both sides have at most one point, so one side may still contribute an
        // empty mesh.
        if (leftBorder.size <= 1 && rightBorder.size <= 1) return

        // Left border mesh
        val (leftVertices, leftIndices) = buildBorderMesh(leftBorder)

        // Right border mesh
        val (rightVertices, rightIndices) = buildBorderMesh(rightBorder)
        // The right-side indices are shifted by the number of left vertices, which is the float
        // count divided by three. Example: two left segments give 8 vertices, so right index 0
        // becomes 8.
        val indexOffset = leftVertices.size / 3
        val adjustedRightIndices = rightIndices.map { (it + indexOffset).toShort() }.toShortArray()

        // Combine left and right meshes
        val verticesFlat = leftVertices + rightVertices
        val indices = leftIndices + adjustedRightIndices

        ensureCapacity(verticesFlat.size)
        vertexBuffer.setBufferAt(engine, 0, verticesFlat.toFloatBuffer())
        indexBuffer.setBuffer(engine, indices.toShortBuffer())

        // setGeometryAt runs on every update with the full index count, so each call sets the range for the
        // new combined mesh.
        setGeometryAt(
            0,
            RenderableManager.PrimitiveType.TRIANGLES,
            vertexBuffer,
            indexBuffer,
            0,
            indices.size,
        )
        // flush submits the queued commands without waiting for them to finish.
        engine.flush()
    }
}
