/*
 * Bundles what the scene background needs to draw: vehicle size and image, colours, the grid tile
 * resource and the configs for each phase. The grid and vehicle scales and the vehicle bitmap are
 * built once, when the object is constructed. The last-move arrow scale is worked out on the first
 * call that succeeds and then cached. Only the constructor parameters count for the data-class
 * equals, hashCode and copy, and copy() decodes the bitmap again.
 */
package technology.cariad.cat.remoteparkassist.plugin

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.net.Uri
import androidx.annotation.DrawableRes
import androidx.compose.ui.graphics.Color
import androidx.core.content.ContextCompat
import dev.romainguy.kotlin.math.Float3
import technology.cariad.cat.remoteparkassist.plugin.internal.compose.background.sceneviewbackground.data.DriveCorrectionConfig
import technology.cariad.cat.remoteparkassist.plugin.internal.compose.background.sceneviewbackground.data.InterruptionConfig
import technology.cariad.cat.remoteparkassist.plugin.internal.compose.background.sceneviewbackground.data.ScenarioSelectionConfig
import technology.cariad.cat.remoteparkassist.plugin.internal.compose.background.sceneviewbackground.data.TrajectoryColor
import technology.cariad.cat.remoteparkassist.plugin.internal.compose.background.sceneviewbackground.data.TrajectoryLastMoveConfig
import technology.cariad.cat.remoteparkassist.plugin.internal.util.logError
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.VehicleDimensions

data class BackgroundSceneConfig(
    val context: Context,
    val vehicleDimensions: VehicleDimensions,
    val cameraToSceneDistance: Float,
    val backgroundColor: Color,
    val trajectoryColor: TrajectoryColor,
    val vehicleImageUri: Uri,
    @DrawableRes val backgroundGridTileImageId: Int,
    val interruptionConfig: InterruptionConfig,
    val scenarioSelectionConfig: ScenarioSelectionConfig?,
    val driveCorrectionConfig: DriveCorrectionConfig,
    val lastMoveConfig: TrajectoryLastMoveConfig?
) {
    val gridTileSize: Float = 15f
    val gridSize = Point(5, 5)
    val gridScale = Float3(gridTileSize, gridTileSize, 0f)
    private var cachedLastMoveScale: Float3? = null
    /**
     * Vehicle footprint in scene units, with x as total width and y as length, both in metres, and
     * z flat at 0.
     */
    val vehicleScale = Float3(vehicleDimensions.totalWidthInMeter.toFloat(), vehicleDimensions.lengthInMeter.toFloat(), 0f)

    private val bitmapErrorMessage: String
        get() = "Error creating the Bitmap"

    /**
     * Null when the resolver gives no stream, when decoding fails or when an exception is thrown;
     * only the exception case is logged.
     */
    val bitmap: Bitmap? = runCatching {
        context.contentResolver.openInputStream(vehicleImageUri)?.use { inputStream ->
            BitmapFactory.decodeStream(inputStream)
        }
    }.onFailure {
        logError { bitmapErrorMessage }
    }.getOrNull()

    fun hasScenarioSelectionConfig(): Boolean {
        return scenarioSelectionConfig != null
    }

    /**
     * Returns null, and caches nothing, when there is no last-move config, no drawable or no
     * positive intrinsic width. Otherwise the arrow keeps its aspect ratio: width 2 with a 100x50
     * drawable gives Float3(2, 1, 0). Once cached, that value is returned for any later width or
     * context.
     */
    fun computeLastMoveScale(context: Context, width: Float): Float3? {
        val lastMoveConfig = lastMoveConfig ?: return null
        cachedLastMoveScale?.let { return it }

        val cornerArrowDrawable = ContextCompat.getDrawable(context, lastMoveConfig.imageActive) ?: return null
        val intrinsicWidth = cornerArrowDrawable.intrinsicWidth.toFloat()
        val intrinsicHeight = cornerArrowDrawable.intrinsicHeight.toFloat()

        if (intrinsicWidth <= 0f) return null
        cachedLastMoveScale = Float3(width, width * (intrinsicHeight / intrinsicWidth), 0f)

        return cachedLastMoveScale
    }
}
