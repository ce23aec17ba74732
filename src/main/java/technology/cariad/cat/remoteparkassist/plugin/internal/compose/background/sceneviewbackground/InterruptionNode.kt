/*
 * Scene node that shows warning images around the vehicle for the current interruption. It builds
 * five image nodes once, sized and spaced from the vehicle dimensions: two for obstacles in front
 * and behind, and three stacked for a key out of range. updateInterruption hides everything, then
 * shows only the images that match the new visibility and interruption. It skips all work when
 * neither has changed.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal.compose.background.sceneviewbackground

import dev.romainguy.kotlin.math.Float3
import io.github.sceneview.loaders.MaterialLoader
import io.github.sceneview.node.ImageNode
import io.github.sceneview.node.Node
import technology.cariad.cat.remoteparkassist.plugin.SceneNodePosition
import technology.cariad.cat.remoteparkassist.plugin.internal.compose.background.sceneviewbackground.data.InterruptionConfig
import technology.cariad.cat.remoteparkassistcoremeb.core.common.error.InterruptionError
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ObstacleInArea
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ObstacleStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.VehicleDimensions

internal class InterruptionNode(
    private val materialLoader: MaterialLoader,
    private val config: InterruptionConfig,
    private val vehicleDimensions: VehicleDimensions,
) : Node(materialLoader.engine) {

    /**
     * Last interruption given to updateInterruption, compared on the next call to skip redundant
     * updates.
     */
    private var interruption: InterruptionError? = null

    /**
     * Empty root node needed for visibility toggling.
     */
    private val rootNode = Node(materialLoader.engine).apply {
        isVisible = false
    }.also(::addChildNode)
    private val frontImage: ImageNode
    private val rearImage: ImageNode

    /**
     * Nodes shown together for key out of range errors.
     */
    private val keyRangeImage1: ImageNode
    private val keyRangeImage2: ImageNode
    private val keyRangeImage3: ImageNode

    private var visible = false

    /**
     * Fields are filled by index, so this order must match the list order returned by
     * createImageNodes.
     */
    init {
        val allImages = createImageNodes()
        frontImage = allImages[0]
        rearImage = allImages[1]
        keyRangeImage1 = allImages[2]
        keyRangeImage2 = allImages[3]
        keyRangeImage3 = allImages[4]

        for (node in allImages) {
            addChildNode(node)
            // visible is still false here, so every image starts hidden.
            node.isVisible = isVisible
        }

        config.extendedObstaclesConfig
    }

    /**
     * Backed by its own field rather than the base property. Setting it also applies the value to
     * the root node and that node's children.
     */
    override var isVisible: Boolean
        get() = visible
        set(value) {
            visible = value
            rootNode.isVisible = value
            rootNode.childNodes.forEach { it.isVisible = value }
        }

    private fun createImageNodes(): List<ImageNode> {
        val imageScale = config.computeSize(vehicleDimensions)
        // Images sit a quarter of the vehicle length plus half the image's y size from the origin.
        // A 4 m vehicle with images 1 tall gives 1 + 0.5 = 1.5, so the front is at y + 1.5 and the
        // back at y - 1.5.
        val spacing = vehicleDimensions.lengthInMeter.toFloat() / 4 + imageScale.y / 2
        val positionFront = SceneNodePosition.origin.copy(
            y = SceneNodePosition.origin.y + spacing
        )
        val positionBack = SceneNodePosition.origin.copy(
            y = SceneNodePosition.origin.y - spacing
        )

        val firstNode = createBitmapImageNode(
            materialLoader,
            config.obstacleTopBitmap,
            imageScale,
            positionFront
        )

        // Later nodes are copies of the first with another bitmap, so they share its scale and
        // differ only in bitmap and in the position they are given.
        val secondNode = firstNode.withBitmap(config.obstacleBottomBitmap)
            .apply { position = positionBack }

        val thirdNode = firstNode.withBitmap(config.keyOutOfRangeTopBitmap)
            .apply { position = positionFront }

        val fourthNode = firstNode.withBitmap(config.keyOutOfRangeMiddleBitmap)
            .apply { position = SceneNodePosition.origin }

        // Without a dedicated bottom bitmap, the top key image is reused, rotated by 180 about z
        // and placed at the back.
        val fifthNode = config.keyOutOfRangeBottomBitmap?.let {
            thirdNode.withBitmap(it)
                .apply { position = positionBack }
        } ?: thirdNode.copyWithTransform(
            rotation = Float3(x = 0f, y = 0f, z = 180f),
            position = positionBack
        )
        return listOf(firstNode, secondNode, thirdNode, fourthNode, fifthNode)
    }

    fun updateInterruption(isVisible: Boolean, interruption: InterruptionError?) {
        // Returns early only when both visibility and interruption, compared by equals, match the
        // current state.
        if (isVisible == visible && interruption == this.interruption) return
        this.isVisible = isVisible
        this.interruption = interruption
        // Everything is reset to hidden first, so images from a previous interruption never stay
        // on; the root node stays hidden after this.
        frontImage.isVisible = false
        rearImage.isVisible = false
        keyRangeImage1.isVisible = false
        keyRangeImage2.isVisible = false
        keyRangeImage3.isVisible = false
        rootNode.isVisible = false

        applyDefaults(areas = ObstacleInArea.entries, setToDefault = true)

        if (visible) {
            // Only obstacle and key-range interruptions show images; any other type, or null,
            // leaves everything hidden.
            when (interruption) {
                is InterruptionError.ObstacleDetected -> {
                    if (interruption.inAreas != null) {
                        config.extendedObstaclesConfig
                    }

                    when (interruption.position) {
                        ObstacleStatus.IN_FRONT_OF_THE_CAR -> {
                            frontImage.isVisible = true
                        }

                        ObstacleStatus.BEHIND_THE_CAR -> {
                            rearImage.isVisible = true
                        }

                        // When the position is unknown or on both sides, both obstacle images
                        // show.
                        ObstacleStatus.NOT_PROVIDED,
                        ObstacleStatus.IN_FRONT_OF_THE_CAR_AND_BEHIND -> {
                            frontImage.isVisible = true
                            rearImage.isVisible = true
                        }
                    }
                }

                is InterruptionError.KeyOutOfRange -> {
                    keyRangeImage1.isVisible = true
                    keyRangeImage2.isVisible = true
                    keyRangeImage3.isVisible = true
                }
                else -> {}
            }
        }
    }

    private fun applyDefaults(
        areas: List<ObstacleInArea>,
        setToDefault: Boolean,
    ) {
        config.extendedObstaclesConfig
    }
}
