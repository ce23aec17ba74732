/*
 * Builds and owns a fixed tree of scene nodes for the parking background, then switches their
 * visibility and content as state updates arrive. Only four nodes are roots. The interruption,
 * drive-status and scenario nodes hang under the car node, so they move with the vehicle pose. The
 * border and last-move nodes hang under the trajectory node. Each update method compares its input
 * with the node's visibility or a cached value and rebuilds child nodes only when something
 * changed, so repeated calls with the same data do no work.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal.compose.background.sceneviewbackground

import dev.romainguy.kotlin.math.Float3
import io.github.sceneview.loaders.MaterialLoader
import io.github.sceneview.node.ImageNode
import io.github.sceneview.node.Node
import technology.cariad.cat.remoteparkassist.plugin.BackgroundSceneConfig
import technology.cariad.cat.remoteparkassist.plugin.LastMoveDataUI
import technology.cariad.cat.remoteparkassist.plugin.SceneNodePosition
import technology.cariad.cat.remoteparkassist.plugin.TrajectoryDataUI
import technology.cariad.cat.remoteparkassist.plugin.internal.compose.background.sceneviewbackground.data.TrajectoryLastMoveConfig
import technology.cariad.cat.remoteparkassistcoremeb.core.common.error.InterruptionError
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ScenarioSelectionOption
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.DriveMovementStatus

internal class SceneNodesManager(
    private val materialLoader: MaterialLoader,
    private val sceneConfig: BackgroundSceneConfig,
) {

    /**
     * Every node below is built through this factory. Kotlin runs property initializers in
     * declaration order, so the factory must be declared before them.
     */
    private val factory = SceneNodesFactory(materialLoader = materialLoader, sceneConfig = sceneConfig)

    val backgroundNode: Node = factory.createCenterNode().apply {
        isVisible = true
    }

    private val overlayNode = factory.createRootNode().apply {
        isVisible = false
    }

    private val trajectoryNode = factory.createTrajectoryNode().apply {
        isVisible = false
    }

    private val trajectoryBorderNode = factory.createTrajectoryBorderNode().apply {
        // Added as a child so that the border follows the trajectory node's transform.
        trajectoryNode.addChildNode(this)
        isVisible = false
    }

    private val carNode = factory.createBitmapNode().apply {
        isVisible = false
    }

    /**
     * Sits under carNode at the nearBelow offset, so it is placed relative to the vehicle;
     * setInterruption drives it through InterruptionNode.update.
     */
    private val interruptionNode = InterruptionNode(
        materialLoader = materialLoader,
        config = sceneConfig.interruptionConfig,
        vehicleDimensions = sceneConfig.vehicleDimensions,
    ).also { interruption ->
        carNode.addChildNode(interruption)
        interruption.position = SceneNodePosition.nearBelow
    }

    /**
     * An empty holder that stays fixed at midBelow under the car; updateDriveStatus replaces its
     * single child.
     */
    private val driveStatusNode = factory.createEmptyNode().also { status ->
        carNode.addChildNode(status)
        status.isVisible = false
        status.position = SceneNodePosition.midBelow
    }

    /**
     * Created only when the config has a scenario selection config; when it is null,
     * updateScenario returns at once.
     */
    private val scenarioNode = if (sceneConfig.hasScenarioSelectionConfig()) {
        factory.createFillerNode().also { scenario ->
            carNode.addChildNode(scenario)
            scenario.isVisible = false
            scenario.position = SceneNodePosition.deepBelow
        }
    } else {
        null
    }

    private val lastMoveNode = factory.createSpacerNode().also { lastMove ->
        trajectoryNode.addChildNode(lastMove)
        lastMove.isVisible = false
    }

    /**
     * The tiles are created once and re-added to overlayNode each time the overlay is shown;
     * holding them in a set means each tile is added only once per show.
     */
    val attachedNodes = factory.createGridTiles(sceneConfig.backgroundGridTileImageId).toSet()

    /**
     * Every other node reaches the scene as a descendant of these four, so adding this list brings
     * in the whole tree.
     */
    val rootNodes = listOf(
        backgroundNode,
        overlayNode,
        trajectoryNode,
        carNode,
    )

    /**
     * Last applied inputs, compared by equality in the update methods so that rebuilds are skipped
     * when nothing changed.
     */
    private var lastMove: LastMoveDataUI? = null
    private var scenarioSelection: ScenarioSelectionOption? = null
    private var driveStatus: DriveMovementStatus? = null

    fun setOverlayVisible(shouldBeVisible: Boolean) {
        // The early return stops the tiles from being added a second time while the overlay is
        // already shown.
        if (overlayNode.isVisible == shouldBeVisible) {
            return
        }
        overlayNode.isVisible = shouldBeVisible
        if (shouldBeVisible) {
            overlayNode.addChildNodes(attachedNodes)
        } else {
            // Hiding removes every child of the overlay, not only the grid tiles.
            overlayNode.removeChildNodes(overlayNode.childNodes)
        }
    }

    fun updateDriveStatus(
        isVisible: Boolean,
        driveMovementStatus: DriveMovementStatus?,
    ) {
        // A rebuild runs when visibility flips or the status changes. Example: going from visible
        // with a status to visible with null removes the old child and adds none.
        if (driveStatusNode.isVisible != isVisible || driveStatus != driveMovementStatus) {
            driveStatus = driveMovementStatus
            driveStatusNode.isVisible = isVisible
            if (driveStatusNode.childNodes.isNotEmpty()) {
                driveStatusNode.removeChildNodes(driveStatusNode.childNodes)
            }
            if (isVisible && driveMovementStatus != null) {
                val statusNode = factory.createDriveStatusNode(driveMovementStatus)
                driveStatusNode.addChildNode(statusNode)
            }
        }
    }

    fun setInterruption(isVisible: Boolean, interruption: InterruptionError?) {
        this.interruptionNode.updateInterruption(isVisible = isVisible, interruption = interruption)
    }

    fun updateLastMove(isVisible: Boolean, lastMoveData: LastMoveDataUI?, lastMoveConfig: TrajectoryLastMoveConfig) {
        // On any change the previous image is removed; a new one is added only when the data is
        // non-null and isVisible is true.
        if (this.lastMoveNode.isVisible != isVisible || this.lastMove != lastMoveData) {
            this.lastMove = lastMoveData
            this.lastMoveNode.removeChildNodes(this.lastMoveNode.childNodes)
            if (!isVisible) {
                this.lastMoveNode.isVisible = false
            }
            if (lastMoveData != null && isVisible) {
                // When no scale can be computed, the method returns after lastMove has already
                // been cached, so the same data is not retried until the visibility or the data
                // changes.
                val nodeSize = sceneConfig.computeLastMoveScale(materialLoader.context, lastMoveData.width) ?: return
                this.lastMoveNode.isVisible = true
                // The image starts with imageActive; updateTrajectoryColor later picks between
                // the paused and active ids for this node.
                val lastMoveImageNode = factory.createRotatedImageNode(
                    imageId = lastMoveConfig.imageActive,
                    imageSize = nodeSize,
                    position = lastMoveData.position,
                    rotationAngle = lastMoveData.angle,
                )
                this.lastMoveNode.addChildNode(lastMoveImageNode)
            }
        }
    }

    fun updateScenario(isVisible: Boolean, scenarioOption: ScenarioSelectionOption) {
        // Copying to a local lets the null check smart-cast the property.
        val scenarioNode = this.scenarioNode ?: return
        if (scenarioNode.isVisible != isVisible || scenarioOption != scenarioSelection) {
            scenarioNode.isVisible = isVisible
            scenarioSelection = scenarioOption

            if (scenarioNode.childNodes.isNotEmpty()) {
                scenarioNode.removeChildNodes(scenarioNode.childNodes)
            }
            if (isVisible) {
                // createScenarioNode may return null; the holder then stays empty while visible.
                factory.createScenarioNode(scenarioOption)?.let(scenarioNode::addChildNode)
            }
        }
    }

    fun updateTrajectoryColor(isDriving: Boolean) {
        val trajectoryConfig = sceneConfig.trajectoryColor
        // isDriving true selects the active fill and border colours, and false selects the paused
        // ones.
        val fillColor = if (isDriving) {
            trajectoryConfig.activeColor
        } else {
            trajectoryConfig.pausedColor
        }
        val borderColor = if (isDriving) {
            trajectoryConfig.activeBorderColor
        } else {
            trajectoryConfig.pausedBorderColor
        }
        trajectoryNode.setColor(fillColor)
        trajectoryBorderNode.setColor(borderColor)

        if (lastMoveNode.childNodes.isEmpty()) return
        // Only the last child is touched, and it is cast to ImageNode; updateLastMove adds at most
        // one child, which is an image node.
        val lastChild = lastMoveNode.childNodes.last() as ImageNode

        // When lastMoveConfig is null, the image is left as it is.
        sceneConfig.lastMoveConfig?.let {
            val drawableResId = if (!isDriving) it.imagePaused else it.imageActive
            lastChild.setBitmap(drawableResId)
        }
    }

    fun updateTrajectory(trajectoryData: TrajectoryDataUI) {
        // A null or empty vertex list leaves the current geometry untouched.
        val vertices = trajectoryData.vertices ?: return
        if (vertices.isNotEmpty()) {
            trajectoryNode.updateTrajectory(trajectoryData)
            trajectoryBorderNode.updateTrajectory(trajectoryData)
            // On each non-empty update, the border copies its visibility from the trajectory node.
            trajectoryBorderNode.isVisible = trajectoryNode.isVisible
        }
    }

    fun setTrajectoryVisible(isVisible: Boolean) {
        if (trajectoryNode.isVisible != isVisible) {
            trajectoryNode.isVisible = isVisible
        }
    }

    fun updateVehiclePose(isVisible: Boolean, centerPosition: Float3, rotation: Float3) {
        // The pose is assigned only when the visibility, position or rotation differs, with Float3
        // values compared by equality.
        if (carNode.let { it.isVisible != isVisible || it.position != centerPosition || it.rotation != rotation }) {
            carNode.isVisible = isVisible
            carNode.position = centerPosition
            carNode.rotation = rotation
        }
    }
}
