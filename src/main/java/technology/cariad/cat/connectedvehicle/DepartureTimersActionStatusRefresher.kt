/*
 * Asks the wrapped vehicle to reload its action status and returns that call's result.
 */
package technology.cariad.cat.connectedvehicle

internal class DepartureTimersActionStatusRefresher constructor(private val vehicle: Vehicle) {
    suspend operator fun invoke() =
        vehicle.reloadActionStatus()
}
