/*
 * Holds the three image resource IDs for the drive-correction graphic and derives its scene size
 * from the vehicle length on first use. Value equality covers only the IDs, so the cached size
 * never affects equals or hashCode.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal.compose.background.sceneviewbackground.data

import dev.romainguy.kotlin.math.Float3
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.VehicleDimensions

class DriveCorrectionConfig(
    val driveCorrectionInactiveImageId: Int,
    val driveCorrectionForwardActiveImageId: Int,
    val driveCorrectionBackwardsActiveImageId: Int,
) {

    /**
     * Filled by the first computeSize call. Later calls return it whatever dimensions they pass.
     */
    private var size: Float3? = null

    fun computeSize(
        vehicleDimensions: VehicleDimensions,
    ): Float3 = size ?: run {
        // The result is a square twice the vehicle length. For example, 4.5 m gives Float3(9, 9,
        // 0), with z left at the library default of zero.
        Float3(
            vehicleDimensions.lengthInMeter.toFloat() * 2F,
            vehicleDimensions.lengthInMeter.toFloat() * 2F,
        ).also {
            size = it
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is DriveCorrectionConfig) {
            return false
        }

        if (driveCorrectionInactiveImageId != other.driveCorrectionInactiveImageId) return false
        if (driveCorrectionForwardActiveImageId != other.driveCorrectionForwardActiveImageId) return false
        if (driveCorrectionBackwardsActiveImageId != other.driveCorrectionBackwardsActiveImageId) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the same three IDs that equals compares, so equal configs hash alike.
        var result = driveCorrectionInactiveImageId.hashCode()
        result = 31 * result + driveCorrectionForwardActiveImageId.hashCode()
        result = 31 * result + driveCorrectionBackwardsActiveImageId.hashCode()
        return result
    }

    override fun toString(): String =
        "DriveCorrectionConfig(" +
                "driveCorrectionInactiveImageId=$driveCorrectionInactiveImageId, " +
                "driveCorrectionForwardActiveImageId=$driveCorrectionForwardActiveImageId, " +
                "driveCorrectionBackwardsActiveImageId=$driveCorrectionBackwardsActiveImageId" +
                ")"
}
