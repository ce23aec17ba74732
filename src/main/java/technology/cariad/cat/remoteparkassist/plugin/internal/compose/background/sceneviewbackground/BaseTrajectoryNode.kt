/*
 * Base for renderable nodes whose shape comes from a list of 3D points, held in one vertex buffer
 * and one index buffer sized to a shared capacity. A subclass calls ensureCapacity with its point
 * count, which rebuilds both buffers when they are too small. It then fills them from
 * createVertexData and createIndexData, which pad with zero points up to the buffer size. Teardown
 * in destroy() passes both buffers and the material to the engine before the superclass runs.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal.compose.background.sceneviewbackground

import com.google.android.filament.Box
import com.google.android.filament.Engine
import com.google.android.filament.IndexBuffer
import com.google.android.filament.VertexBuffer
import dev.romainguy.kotlin.math.Float3
import androidx.compose.ui.graphics.Color
import io.github.sceneview.material.setColor
import io.github.sceneview.node.RenderableNode
import io.github.sceneview.safeDestroyIndexBuffer
import io.github.sceneview.safeDestroyMaterialInstance
import io.github.sceneview.safeDestroyVertexBuffer
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import technology.cariad.cat.remoteparkassist.plugin.TrajectoryDataUI
import technology.cariad.cat.remoteparkassist.plugin.internal.util.logDebug

internal abstract class BaseTrajectoryNode(engine: Engine) : RenderableNode(engine) {

    /**
     * Counted in floats: 333 floats hold 111 points of three floats each, which is maxIndexCount.
     * It must stay declared before the buffers, because their initializers read it.
     */
    protected var vertexCapacity = 333

    protected var vertexBuffer = createVertexBuffer(engine, vertexCapacity)
        set(value) {
            engine.safeDestroyVertexBuffer(vertexBuffer)
            field = value
        }

    protected var indexBuffer = createIndexBuffer(engine, maxIndexCount)
        set(value) {
            engine.safeDestroyIndexBuffer(indexBuffer)
            field = value
        }

    private val maxIndexCount: Int
        get() = vertexCapacity / 3

    protected var dirty = false

    /**
     * Writes indices 0 to n-1, then zeros up to maxIndexCount, and flips so reading starts at
     * position 0. More points than maxIndexCount overflow the fixed-size buffer, so call
     * ensureCapacity first.
     */
    protected fun createIndexData(vertices: List<Float3>): Buffer =
        ByteBuffer.allocateDirect(maxIndexCount * Short.SIZE_BYTES).order(ByteOrder.nativeOrder())
            .also { byteBuffer ->
                for (i in vertices.indices) byteBuffer.putShort(i.toShort())
                for (i in 0 until getPaddingCount(vertices)) {
                    byteBuffer.putShort(0)
                }
            }.flip()

    /**
     * Pads to maxIndexCount points, so 5 points at capacity 333 become 111 points, or 1332 bytes,
     * filling the buffer exactly.
     */
    protected fun createVertexData(vertices: List<Float3>): Buffer =
        ByteBuffer.allocateDirect(vertexCapacity * Float.SIZE_BYTES).order(ByteOrder.nativeOrder())
            .also { buffer ->
                (vertices + createPadding(getPaddingCount(vertices)))
                    .forEach { buffer.putVertex(it) }
            }.flip()

    private fun createIndexBuffer(engine: Engine, indexCount: Int) =
        IndexBuffer.Builder()
            .indexCount(indexCount)
            .bufferType(IndexBuffer.Builder.IndexType.USHORT)
            .build(engine)

    /**
     * One position attribute of three floats with a 12-byte stride, which is the layout putVertex
     * writes.
     */
    private fun createVertexBuffer(engine: Engine, vertexCount: Int) =
        VertexBuffer.Builder()
            .bufferCount(1)
            .vertexCount(vertexCount)
            .attribute(
                VertexBuffer.VertexAttribute.POSITION,
                0,
                VertexBuffer.AttributeType.FLOAT3,
                0,
                12
            )
            .build(engine)

    protected fun createBox(halfSizeDimension: Float) =
        Box(0f, 0f, 0f, halfSizeDimension, halfSizeDimension, halfSizeDimension)

    private fun createPadding(paddingCount: Int): Array<Float3> =
        Array(paddingCount) { Float3(0f, 0f, 0f) }

    private fun getPaddingCount(vertices: List<Float3>) = maxIndexCount - vertices.size

    /**
     * Example: 120 points need 360 floats, which is above 333. Capacity becomes 720 floats, or 240
     * points, and both buffers are rebuilt through their setters.
     */
    protected fun ensureCapacity(vertexCount: Int) {
        if (capacityFor(vertexCount) > vertexCapacity) {
            vertexCapacity = capacityFor(vertexCount) * 2
            vertexBuffer = createVertexBuffer(engine, vertexCapacity)
            indexBuffer = createIndexBuffer(engine, maxIndexCount)
            dirty = false
        }
    }

    private fun capacityFor(vertexCount: Int): Int = vertexCount * 3

    /** Fills both buffers with zero points, before any trajectory arrives. */
    protected fun initBuffers() {
        vertexBuffer.setBufferAt(engine, 0, createVertexData(emptyList()))
        indexBuffer.setBuffer(engine, createIndexData(emptyList()))
    }

    abstract fun updateTrajectory(trajectoryData: TrajectoryDataUI)

    fun setColor(newColor: Color) {
        material.setColor(newColor)
        engine.flushAndWait()
    }

    override fun destroy() {
        logDebug { "${this::class.simpleName}  is being destroyed." }

        // Each result's failure is only logged, so one failing step does not stop the others, the
        // flush or super.destroy().
        engine.safeDestroyVertexBuffer(vertexBuffer)
            .apply {
                if (isFailure) logDebug { "Failed to destroy vertex buffer - ${exceptionOrNull()}." }
            }

        engine.safeDestroyIndexBuffer(indexBuffer)
            .apply {
                if (isFailure) logDebug { "Failed to destroy index buffer - ${exceptionOrNull()}." }
            }

        engine.safeDestroyMaterialInstance(material)
            .apply {
                if (isFailure) logDebug { "Failed to destroy material instance - ${exceptionOrNull()}." }
            }

        engine.flushAndWait()

        super.destroy()
    }
}
