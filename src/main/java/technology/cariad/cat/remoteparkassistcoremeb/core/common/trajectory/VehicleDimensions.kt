/*
 * Stores a vehicle's overhangs, wheelbase, body width and mirror width in meters. It derives the
 * overall length and width once, at construction. VehiclePositionImpl uses these values to place
 * the bumper, axle and turning points.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory

/**
 * Vehicle dimensions
 *
 * @param frontOverhangInMeter Front overhang (axles to front bumper) (in meters)
 * @param rearOverhangInMeter Rear overhang (axles to rear bumper) (in meters)
 * @param wheelbaseInMeter Wheelbase (in meters)
 * @param widthInMeter Width without side mirrors (in meters)
 * @param mirrorWidthInMeter Width of the side mirror (in meters)
 */
data class VehicleDimensions(
    val frontOverhangInMeter: Double,
    val rearOverhangInMeter: Double,
    val wheelbaseInMeter: Double,
    val widthInMeter: Double,
    val mirrorWidthInMeter: Double,
) {
    companion object {
        private val DEFAULT =
            VehicleDimensions(
                frontOverhangInMeter = 1.091,
                rearOverhangInMeter = 0.940,
                wheelbaseInMeter = 2.890,
                widthInMeter = 1.983,
                mirrorWidthInMeter = 0.210,
            )

        fun getDefault() = DEFAULT
    }

    /**
     * Sum of front overhang, wheelbase and rear overhang: the defaults give 1.091 + 2.890 + 0.940
     * = 4.921.
     */
    val lengthInMeter = frontOverhangInMeter + wheelbaseInMeter + rearOverhangInMeter
    /**
     * Counts one mirror on each side: 1.983 + 2 × 0.210 = 2.403 for the defaults.
     */
    val totalWidthInMeter = widthInMeter + (mirrorWidthInMeter * 2)
}
