/*
 * Maps each scenario selection option to its image resource ID and sizes the image in the scene
 * from the vehicle length on first use. scenarioImageType chooses the shape of that size. Only
 * forwards and backwards are required. Every other option is optional and yields null when absent.
 * Equality and hashing cover the type and all IDs, never the cached size.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal.compose.background.sceneviewbackground.data

import dev.romainguy.kotlin.math.Float3
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ScenarioSelectionOption
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.VehicleDimensions

/**
 * Configuration for the ScenarioSelection image
 * It can hold image IDs of different kind of images for different scenarios
 */
class ScenarioSelectionConfig(
    val scenarioImageType: ScenarioImageType,
    val forwards: Int,
    val backwards: Int,
    val leftParallel: Int? = null,
    val rightParallel: Int? = null,
    val forwardsLeftPerpendicular: Int? = null,
    val forwardsRightPerpendicular: Int? = null,
    val backwardsLeftPerpendicular: Int? = null,
    val backwardsRightPerpendicular: Int? = null,
    val tpa: Int? = null,
) {

    /**
     * Set once by computeSize and then returned for every later call, whatever dimensions are
     * passed.
     */
    private var size: Float3? = null

    /**
     * Returns null for INIT and for any optional option that is not configured, so callers must
     * handle a missing image. The when is an exhaustive expression, so a new
     * ScenarioSelectionOption constant will not compile until it gets a branch here.
     */
    fun getOptionImageId(scenarioSelectionOption: ScenarioSelectionOption): Int? =
        when (scenarioSelectionOption) {
            ScenarioSelectionOption.FORWARDS -> forwards
            ScenarioSelectionOption.BACKWARDS -> backwards
            ScenarioSelectionOption.LEFT_PARALLEL -> leftParallel
            ScenarioSelectionOption.RIGHT_PARALLEL -> rightParallel
            ScenarioSelectionOption.FORWARDS_LEFT_PERPENDICULAR -> forwardsLeftPerpendicular
            ScenarioSelectionOption.FORWARDS_RIGHT_PERPENDICULAR -> forwardsRightPerpendicular
            ScenarioSelectionOption.BACKWARDS_LEFT_PERPENDICULAR -> backwardsLeftPerpendicular
            ScenarioSelectionOption.BACKWARDS_RIGHT_PERPENDICULAR -> backwardsRightPerpendicular
            ScenarioSelectionOption.TPA -> tpa
            ScenarioSelectionOption.INIT -> null
        }

    fun computeSize(
        vehicleDimensions: VehicleDimensions,
    ): Float3 = size ?: run {
        // Both bases scale the vehicle length. For example, 4.5 m gives a width of 18 and a height
        // of 9.9.
        val width = vehicleDimensions.lengthInMeter.toFloat() * 4F
        val height = vehicleDimensions.lengthInMeter.toFloat() * 2.2F
        when (scenarioImageType) {
            // Parking-lot images are square at four vehicle lengths. For example, 4.5 m gives
            // Float3(18, 18, 0).
            ScenarioImageType.PARKING_LOT -> Float3(
                width,
                width,
            )

            // Trajectory images are 2.2 lengths tall and 0.87 of that wide. For example, 4.5 m
            // gives about Float3(8.61, 9.9, 0).
            ScenarioImageType.TRAJECTORIES -> Float3(
                height * 0.87F,
                height,
            )
        }.also {
            // Caches the chosen size so the branch runs only once per instance.
            size = it
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is ScenarioSelectionConfig) {
            return false
        }

        // Every constructor field takes part here. Adding a field therefore means updating equals,
        // hashCode and toString together.
        if (scenarioImageType != other.scenarioImageType) return false
        if (forwards != other.forwards) return false
        if (backwards != other.backwards) return false
        if (leftParallel != other.leftParallel) return false
        if (rightParallel != other.rightParallel) return false
        if (forwardsLeftPerpendicular != other.forwardsLeftPerpendicular) return false
        if (forwardsRightPerpendicular != other.forwardsRightPerpendicular) return false
        if (backwardsLeftPerpendicular != other.backwardsLeftPerpendicular) return false
        if (backwardsRightPerpendicular != other.backwardsRightPerpendicular) return false
        if (tpa != other.tpa) return false

        return true
    }

    override fun hashCode(): Int {
        var result = scenarioImageType.hashCode()
        result = 31 * result + forwards.hashCode()
        result = 31 * result + backwards.hashCode()
        // Nullable IDs contribute 0 when absent, which matches equals, where two nulls compare
        // equal.
        result = 31 * result + (leftParallel?.hashCode() ?: 0)
        result = 31 * result + (rightParallel?.hashCode() ?: 0)
        result = 31 * result + (forwardsLeftPerpendicular?.hashCode() ?: 0)
        result = 31 * result + (forwardsRightPerpendicular?.hashCode() ?: 0)
        result = 31 * result + (backwardsLeftPerpendicular?.hashCode() ?: 0)
        result = 31 * result + (backwardsRightPerpendicular?.hashCode() ?: 0)
        result = 31 * result + (tpa?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "ScenarioSelectionConfig(" +
                "scenarioImageType=$scenarioImageType, " +
                "forwards=$forwards, " +
                "backwards=$backwards, " +
                "leftParallel=$leftParallel, " +
                "rightParallel=$rightParallel, " +
                "forwardsLeftPerpendicular=$forwardsLeftPerpendicular, " +
                "forwardsRightPerpendicular=$forwardsRightPerpendicular, " +
                "backwardsLeftPerpendicular=$backwardsLeftPerpendicular, " +
                "backwardsRightPerpendicular=$backwardsRightPerpendicular, " +
                "tpa=$tpa" +
                ")"
}
