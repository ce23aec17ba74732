/*
 * Draws the trajectory surface as a Filament renderable whose buffers are refilled from the
 * vertices in TrajectoryDataUI. The renderable and its buffers are set up once in init.
 * updateTrajectory writes fresh vertex and index data on every call but calls setGeometryAt only
 * on the first update, which dirty tracks.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal.compose.background.sceneviewbackground

import com.google.android.filament.Engine
import com.google.android.filament.MaterialInstance
import com.google.android.filament.RenderableManager
import technology.cariad.cat.remoteparkassist.plugin.TrajectoryDataUI

internal class TrajectoryNode(
    engine: Engine,
    val materialInstance: MaterialInstance,
    builder: RenderableManager.Builder.() -> Unit = {},
    boundingBoxHalfSizeDimension: Float = 25f,
) : BaseTrajectoryNode(engine) {

    // Exposes the constructor's instance as the material of the base class.
    override val material: MaterialInstance get() = materialInstance

    init {
        RenderableManager.Builder(1)
            .boundingBox(createBox(boundingBoxHalfSizeDimension))
            .material(0, material)
            .apply(builder)
            .build(engine, entity)

        initBuffers()
    }

    override fun updateTrajectory(trajectoryData: TrajectoryDataUI) {
        val vertices = trajectoryData.vertices
        // Fewer than two vertices leave the previous geometry in place.
        if (vertices == null || vertices.size <= 1) return

        ensureCapacity(vertices.size)

        val vertexData = createVertexData(vertices)
        val indexData = createIndexData(vertices)

        vertexBuffer.setBufferAt(engine, 0, vertexData)
        indexBuffer.setBuffer(engine, indexData)

        // The geometry is bound once; later updates only refill the buffers
        if (!dirty) {
            setGeometryAt(
                0,
                RenderableManager.PrimitiveType.TRIANGLES,
                vertexBuffer,
                indexBuffer,
            )
            dirty = true
        }

        // flushAndWait blocks until the engine has processed the buffer writes.
        engine.flushAndWait()
    }
}
