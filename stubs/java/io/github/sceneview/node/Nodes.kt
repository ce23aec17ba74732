/*
 * Stand-in for SceneView's node kinds (io.github.sceneview, not served; a renderer library):
 * renderable, plane, image and camera nodes keep what they are given. Nothing is drawn.
 */
package io.github.sceneview.node

import android.graphics.Bitmap
import androidx.annotation.DrawableRes
import com.google.android.filament.Engine
import com.google.android.filament.IndexBuffer
import com.google.android.filament.MaterialInstance
import com.google.android.filament.RenderableManager
import com.google.android.filament.VertexBuffer
import dev.romainguy.kotlin.math.Float2
import dev.romainguy.kotlin.math.Float3
import io.github.sceneview.loaders.MaterialLoader
import io.github.sceneview.texture.ImageTexture

/** A primitive of a renderable: its buffers and the index range drawn. */
class Geometry(
    val primitiveType: RenderableManager.PrimitiveType,
    val vertexBuffer: VertexBuffer,
    val indexBuffer: IndexBuffer,
    val offset: Int,
    val count: Int,
)

open class RenderableNode(engine: Engine) : Node(engine) {
    val entity: Int = engine.createEntity()
    val geometries = mutableMapOf<Int, Geometry>()

    /** The material of the first primitive, as built for this node's entity. */
    open val material: MaterialInstance
        get() = engine.getRenderableMaterial(entity)

    fun setGeometryAt(
        index: Int,
        primitiveType: RenderableManager.PrimitiveType,
        vertexBuffer: VertexBuffer,
        indexBuffer: IndexBuffer,
        offset: Int = 0,
        count: Int = indexBuffer.indexCount,
    ) {
        geometries[index] = Geometry(primitiveType, vertexBuffer, indexBuffer, offset, count)
    }
}

open class PlaneNode(
    engine: Engine,
    val size: Float3,
    val center: Float3 = Float3(),
    val normal: Float3 = Float3(z = 1f),
    val uvScale: Float2 = Float2(1f),
    materialInstance: MaterialInstance? = null,
    builder: RenderableManager.Builder.() -> Unit = {},
) : RenderableNode(engine) {
    init {
        RenderableManager.Builder(1)
            .apply { materialInstance?.let { material(0, it) } }
            .apply(builder)
            .build(engine, entity)
    }
}

open class ImageNode(
    val materialLoader: MaterialLoader,
    bitmap: Bitmap,
    val size: Float3? = null,
) : Node(materialLoader.engine) {
    var bitmap: Bitmap = bitmap
        private set

    constructor(materialLoader: MaterialLoader, @DrawableRes imageResId: Int, size: Float3? = null) :
        this(materialLoader, requireNotNull(ImageTexture.getBitmap(materialLoader.context, imageResId)), size)

    fun setBitmap(@DrawableRes imageResId: Int) {
        bitmap = requireNotNull(ImageTexture.getBitmap(materialLoader.context, imageResId))
    }
}

open class CameraNode(engine: Engine) : Node(engine) {
    var target: Float3 = Float3()
        private set
    var upDirection: Float3 = Float3(y = 1f)
        private set

    /** Places the camera at eye, looking at target. */
    fun lookAt(eye: Float3, target: Float3, up: Float3) {
        position = eye
        this.target = target
        upDirection = up
    }
}
