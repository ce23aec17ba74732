/*
 * Loads the interruption overlay bitmaps for obstacles and an out-of-range key, all scaled to one
 * screen-wide strip, and derives the matching scene size from the vehicle width on first use. The
 * bitmaps are decoded eagerly when the object is built. Equality and hashing use only the context,
 * the resource IDs and the extended obstacles config.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal.compose.background.sceneviewbackground.data

import android.content.Context
import android.graphics.Bitmap
import dev.romainguy.kotlin.math.Float3
import technology.cariad.cat.remoteparkassist.plugin.internal.compose.background.sceneviewbackground.loadBitmap
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.VehicleDimensions

class InterruptionConfig(
    val context: Context,
    val obstacleTopImageId: Int,
    val obstacleBottomImageId: Int,
    val keyOutOfRangeTopImageId: Int,
    val keyOutOfRangeMiddleImageId: Int,
    val keyOutOfRangeBottomImageId: Int?,
    val extendedObstaclesConfig: ExtendedObstaclesConfig?,
) : ImagesConfig(context) {

    /**
     * The strip keeps the full screen width and sets its height to 0.256 of it, truncated. For
     * example, 1080 px wide gives 276 px. computeSize uses the same ratio, so the pixel and scene
     * sizes share one aspect.
     */
    val scaledImageSize = ImageSizeInPx(
        width = imageSize.width,
        height = (imageSize.width * 0.256F).toInt(),
    )

    /**
     * Property initializers run top to bottom after ImagesConfig's, so imageSize and
     * scaledImageSize already exist when any bitmap is loaded.
     */
    val obstacleTopBitmap = loadBitmap(context, obstacleTopImageId, scaledImageSize)
    val obstacleBottomBitmap = loadBitmap(context, obstacleBottomImageId, scaledImageSize)

    val keyOutOfRangeTopBitmap = loadBitmap(context, keyOutOfRangeTopImageId, scaledImageSize)
    val keyOutOfRangeMiddleBitmap = loadBitmap(context, keyOutOfRangeMiddleImageId, scaledImageSize)
    /**
     * The bottom key image is optional. A null ID leaves this bitmap null and loads nothing.
     */
    val keyOutOfRangeBottomBitmap = keyOutOfRangeBottomImageId?.let {
        loadBitmap(context, it, scaledImageSize)
    }

    private var size: Float3? = null

    fun computeSize(
        vehicleDimensions: VehicleDimensions,
    ): Float3 = size ?: run {
        // The size is four vehicle widths across and 0.256 of that deep. For example, 2 m wide
        // gives Float3(8, 2.048, 0). It is cached after the first call, so dimensions passed later
        // are ignored.
        Float3(
            vehicleDimensions.totalWidthInMeter.toFloat() * 4F,
            vehicleDimensions.totalWidthInMeter.toFloat() * 4F * 0.256F,
        ).also {
            size = it
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is InterruptionConfig) {
            return false
        }

        if (context != other.context) return false
        if (obstacleTopImageId != other.obstacleTopImageId) return false
        if (obstacleBottomImageId != other.obstacleBottomImageId) return false
        if (keyOutOfRangeTopImageId != other.keyOutOfRangeTopImageId) return false
        if (keyOutOfRangeMiddleImageId != other.keyOutOfRangeMiddleImageId) return false
        if (keyOutOfRangeBottomImageId != other.keyOutOfRangeBottomImageId) return false
        if (extendedObstaclesConfig != other.extendedObstaclesConfig) return false

        return true
    }

    override fun hashCode(): Int {
        var result = context.hashCode()
        result = 31 * result + obstacleTopImageId.hashCode()
        result = 31 * result + obstacleBottomImageId.hashCode()
        result = 31 * result + keyOutOfRangeTopImageId.hashCode()
        result = 31 * result + keyOutOfRangeMiddleImageId.hashCode()
        // Kotlin's nullable hashCode gives 0 when this ID or the extended config below is null.
        result = 31 * result + keyOutOfRangeBottomImageId.hashCode()
        result = 31 * result + extendedObstaclesConfig.hashCode()
        return result
    }

    override fun toString(): String =
        "InterruptionConfig(" +
                "context=$context, " +
                "obstacleTopImageId=$obstacleTopImageId, " +
                "obstacleBottomImageId=$obstacleBottomImageId, " +
                "keyOutOfRangeTopImageId=$keyOutOfRangeTopImageId, " +
                "keyOutOfRangeMiddleImageId=$keyOutOfRangeMiddleImageId, " +
                "keyOutOfRangeBottomImageId=$keyOutOfRangeBottomImageId, " +
                "extendedObstaclesConfig=$extendedObstaclesConfig" +
                ")"
}
