/*
 * Wraps manager.nativeRegisterVehicle(newVehicle) as a function that returns its Int result when
 * invoked.
 */
package technology.cariad.cat.genx

internal class NativeRegistration (
    private val manager: VehicleManagerImpl,
    private val newVehicle: VehicleImpl,
): () -> Int {
    override fun invoke() = manager.nativeRegisterVehicle(newVehicle)
}
