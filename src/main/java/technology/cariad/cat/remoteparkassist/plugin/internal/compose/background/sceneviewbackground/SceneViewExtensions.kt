/*
 * Builds SceneView image and plane nodes from drawable ids, bitmaps or colours, and turns a
 * drawable resource into a bitmap of a fixed pixel size. The copy helpers make a new ImageNode
 * from an existing node's material loader, bitmap and size instead of changing that node in place.
 * loadBitmap is the only public path to bitmap loading, and it never returns null.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal.compose.background.sceneviewbackground

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.annotation.DrawableRes
import androidx.compose.ui.graphics.Color
import androidx.core.content.ContextCompat
import dev.romainguy.kotlin.math.Float2
import dev.romainguy.kotlin.math.Float3
import io.github.sceneview.loaders.MaterialLoader
import io.github.sceneview.node.ImageNode
import io.github.sceneview.node.PlaneNode
import io.github.sceneview.texture.ImageTexture
import technology.cariad.cat.remoteparkassist.plugin.internal.compose.background.sceneviewbackground.data.ImageSizeInPx
import technology.cariad.cat.remoteparkassist.plugin.internal.util.logDebug

/**
 * Returns a new node. The receiver keeps its own bitmap, and its position and rotation are not
 * carried over.
 */
internal fun ImageNode.withBitmap(newBitmap: Bitmap) = ImageNode(
    materialLoader = materialLoader,
    bitmap = newBitmap,
    size = size,
)

/**
 * Rotation is always replaced. A null position keeps the new node's default, because position is
 * then assigned to itself.
 */
internal fun ImageNode.copyWithTransform(rotation: Float3, position: Float3?): ImageNode {
    val new = ImageNode(
        materialLoader = materialLoader,
        bitmap = bitmap,
        size = size,
    )
    new.position = position ?: new.position
    new.rotation = rotation
    return new
}

internal fun createImageNode(
    materialLoader: MaterialLoader,
    @DrawableRes imageId: Int,
    imageSize: Float3,
    imageCenterPosition: Float3? = null,
    imageRotation: Float3? = null,
): ImageNode = ImageNode(
    materialLoader = materialLoader,
    imageResId = imageId,
    size = imageSize,
).apply {
    // Rotation and position are set only when given; otherwise the ImageNode defaults remain.
    imageRotation?.let {
        rotation = it
    }
    imageCenterPosition?.let {
        position = it
    }
}

internal fun createBitmapImageNode(
    materialLoader: MaterialLoader,
    imageBitmap: Bitmap,
    imageSize: Float3,
    imageCenterPosition: Float3? = null,
    imageRotation: Float3? = null,
) = ImageNode(
    materialLoader = materialLoader,
    bitmap = imageBitmap,
    size = imageSize,
).apply {
    imageRotation?.let {
        rotation = it
    }
    imageCenterPosition?.let {
        position = it
    }
}

/**
 * The plane faces +z, with normal (0, 0, 1), and its UVs are not scaled.
 */
internal fun createPlaneNode(
    materialLoader: MaterialLoader,
    nodeColor: Color,
    nodeSize: Float3,
    nodeCenterPosition: Float3,
) = PlaneNode(
    engine = materialLoader.engine,
    size = nodeSize,
    center = nodeCenterPosition,
    normal = Float3(0f, 0f, 1f),
    uvScale = Float2(1f),
    materialInstance = materialLoader.createColorInstance(nodeColor, 0f, 1f, 0f),
    builder = {},
)

private fun drawableToBitmap(
    context: Context,
    @DrawableRes drawableResId: Int,
    size: ImageSizeInPx,
): Bitmap? {
    // A missing drawable yields null, so loadBitmap can try its second source.
    val drawable = ContextCompat.getDrawable(context, drawableResId) ?: return null

    val bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    // The drawable is stretched over the whole bitmap, so its proportions follow size. Example: a
    // square icon drawn into 200 by 100 px comes out twice as wide as it is tall.
    drawable.setBounds(0, 0, canvas.width, canvas.height)
    drawable.draw(canvas)
    return bitmap
}

/**
 * Builds the log message for a drawable that could not be converted to a bitmap.
 */
private fun drawableErrorMessage(@DrawableRes drawableResId: Int) =
    "convertDrawableToBitmap(): Failed to convert drawable to bitmap -> $drawableResId"

/**
 * Converts a drawable resource to a bitmap with the specified dimensions.
 *
 * @param context The context used to access resources.
 * @param drawableResId The resource ID of the drawable to convert.
 * @return The converted bitmap or a blank bitmap if conversion fails.
 */
internal fun loadBitmap(context: Context, @DrawableRes drawableResId: Int, size: ImageSizeInPx): Bitmap {
    // The drawable route is tried first, then ImageTexture.getBitmap. If both give null, a debug line is
    // logged and a blank bitmap of the requested size is returned instead.
    val bitmap = drawableToBitmap(context, drawableResId, size)
        ?: ImageTexture.getBitmap(context, drawableResId)
    if (bitmap == null) {
        logDebug { drawableErrorMessage(drawableResId) }
        return Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)
    }
    return bitmap
}
