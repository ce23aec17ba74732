/*
 * Wraps an Int as a retry choice, and the coordinator looks up the two companion values in its
 * retryOptions set by equality.
 */
package technology.cariad.cat.connectedvehicle.vehicleaction

@JvmInline
value class VehicleActionCoordinatorRetryOption(private val rawValue: Int) {

    companion object {
        val networkErrors: VehicleActionCoordinatorRetryOption = VehicleActionCoordinatorRetryOption(1)
        val serverErrors: VehicleActionCoordinatorRetryOption = VehicleActionCoordinatorRetryOption(2)
    }

}
