/*
 * Builds the nodes of the background scene from one BackgroundSceneConfig and its material loader.
 * These are the tiled grid, a plane behind it, trajectory and border nodes, and image nodes for
 * drive status, scenario choice and the vehicle bitmap. Each method returns a new node and keeps
 * no state, so callers are responsible for attaching the result. Positions come from
 * SceneNodePosition, and image sizes from the config's computeSize with the vehicle dimensions.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal.compose.background.sceneviewbackground

import android.graphics.PointF
import androidx.annotation.DrawableRes
import dev.romainguy.kotlin.math.Float3
import io.github.sceneview.loaders.MaterialLoader
import io.github.sceneview.node.ImageNode
import io.github.sceneview.node.Node
import technology.cariad.cat.remoteparkassist.plugin.BackgroundSceneConfig
import technology.cariad.cat.remoteparkassist.plugin.SceneNodePosition
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ScenarioSelectionOption
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.DriveMovementStatus

internal class SceneNodesFactory(
    val materialLoader: MaterialLoader,
    val sceneConfig: BackgroundSceneConfig,
) {

    fun createGridTiles(
        @DrawableRes backgroundGridTileImageId: Int,
    ): List<ImageNode> {
        val backgroundTiles = mutableListOf<ImageNode>()

        // gridScale is the size of one tile, and gridSize is the number of tiles per axis.
        val imageSize = sceneConfig.gridScale

        val gridSize = sceneConfig.gridSize
        val originPosition = SceneNodePosition.origin

        // Converted to floats so that halving an odd count keeps the fraction: 3 tiles halve to
        // 1.5, not 1.
        val totalGridSize = PointF(gridSize)

        // Calculate starting offset to center the grid
        val startX = originPosition.x + imageSize.x / 2 - (totalGridSize.x / 2) * imageSize.x
        val startY = originPosition.y + imageSize.y / 2 - (totalGridSize.y / 2) * imageSize.y

        // Generate grid of background tiles
        for (x in 0 until gridSize.x) {
            val posX = startX + x * imageSize.x
            for (y in 0 until gridSize.y) {
                val posY = startY + y * imageSize.y
                val position = originPosition.copy(
                    x = posX,
                    y = posY
                )
                val backgroundTile =
                    createImageNode(
                        materialLoader = materialLoader,
                        imageId = backgroundGridTileImageId,
                        imageSize = imageSize,
                        imageCenterPosition = position
                    )
                backgroundTiles.add(backgroundTile)
            }
        }
        return backgroundTiles
    }

    fun createRootNode(): Node {
        return Node(materialLoader.engine).apply {
            position = SceneNodePosition.firstLayer
        }
    }

    fun createCenterNode(): Node {
        // A single plane as large as the whole grid: gridScale times gridSize on x and y, with
        // gridScale's z kept, in the background colour at the base position.
        return createPlaneNode(
            materialLoader = materialLoader,
            nodeColor = sceneConfig.backgroundColor,
            nodeSize = sceneConfig.gridScale.copy(
                x = sceneConfig.gridScale.x * sceneConfig.gridSize.x,
                y = sceneConfig.gridScale.y * sceneConfig.gridSize.y
            ),
            nodeCenterPosition = SceneNodePosition.base
        )
    }

    fun createDriveStatusNode(
        driveMovementStatus: DriveMovementStatus,
    ): Node {
        // Only PARKING and UNDOING have their own images; every other status uses the default
        // image.
        val infoImageId = when (driveMovementStatus) {
            DriveMovementStatus.PARKING -> sceneConfig.driveCorrectionConfig.driveCorrectionForwardActiveImageId
            DriveMovementStatus.UNDOING -> sceneConfig.driveCorrectionConfig.driveCorrectionBackwardsActiveImageId
            else -> sceneConfig.driveCorrectionConfig.driveCorrectionInactiveImageId
        }

        val infoImageSize = sceneConfig.driveCorrectionConfig.computeSize(sceneConfig.vehicleDimensions)

        return createImageNode(
            materialLoader = materialLoader,
            imageId = infoImageId,
            imageSize = infoImageSize,
            imageCenterPosition = SceneNodePosition.origin
        )
    }

    /**
     * The empty, spacer and filler nodes are identical plain nodes with no content or position
     * set.
     */
    fun createEmptyNode(): Node = Node(materialLoader.engine)

    fun createSpacerNode(): Node = Node(materialLoader.engine)

    /**
     * Returns null when there is no scenario selection config, or when it has no image for this
     * option.
     */
    fun createScenarioNode(
        scenarioOption: ScenarioSelectionOption,
    ): Node? =
        sceneConfig.scenarioSelectionConfig?.let { config ->
            config.getOptionImageId(scenarioSelectionOption = scenarioOption)?.let { imageId ->
                createImageNode(
                    materialLoader = materialLoader,
                    imageId = imageId,
                    imageSize = config.computeSize(sceneConfig.vehicleDimensions),
                    imageCenterPosition = SceneNodePosition.origin
                )
            }
        }

    fun createFillerNode(): Node = Node(materialLoader.engine)

    /**
     * The length is the tile size times the tile count along x only. The border and line nodes
     * differ only in the colour given to the material loader.
     */
    fun createTrajectoryBorderNode(): TrajectoryBorderNode {
        return TrajectoryBorderNode(
            engine = materialLoader.engine,
            materialInstance = materialLoader.createColorInstance(sceneConfig.trajectoryColor.pausedBorderColor),
            boundingBoxHalfSizeDimension = sceneConfig.gridTileSize * sceneConfig.gridSize.x
        ).apply {
            position = SceneNodePosition.secondLayer
        }
    }

    /**
     * Only the z component of the rotation is given.
     */
    fun createRotatedImageNode(
        @DrawableRes imageId: Int,
        imageSize: Float3,
        position: Float3,
        rotationAngle: Float,
    ): ImageNode =
        createImageNode(
            materialLoader,
            imageId,
            imageSize,
            position,
            Float3(z = rotationAngle)
        )

    fun createTrajectoryNode(): TrajectoryNode {
        return TrajectoryNode(
            engine = materialLoader.engine,
            materialInstance = materialLoader.createColorInstance(sceneConfig.trajectoryColor.pausedColor),
            boundingBoxHalfSizeDimension = sceneConfig.gridTileSize * sceneConfig.gridSize.x
        ).apply {
            position = SceneNodePosition.secondLayer
        }
    }

    fun createBitmapNode(): Node {
        // Without a configured bitmap, an empty node is returned, so callers always get a node.
        return sceneConfig.bitmap?.let { safeBitmap ->
            createBitmapImageNode(
                materialLoader = materialLoader,
                imageBitmap = safeBitmap,
                imageSize = sceneConfig.vehicleScale,
                imageCenterPosition = SceneNodePosition.thirdLayer
            )
        } ?: Node(materialLoader.engine)
    }
}
