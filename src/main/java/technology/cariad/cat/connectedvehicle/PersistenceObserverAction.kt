/*
 * Hands the vehicle's serialized state to its persistence delegate. The state is serialized only
 * when both persistence and its delegate are set.
 */
package technology.cariad.cat.connectedvehicle

class PersistenceObserverAction constructor(private val vehicle: Vehicle) {
    operator fun invoke() {
        vehicle.persistence?.persistenceDelegate?.invoke(vehicle.serializeState())
    }
}
