/*
 * Turns change callbacks from a roles-and-rights Bindable into emissions of the current vehicle
 * list on a shared flow. setup must run first, since it stores the vehicle getter and registers
 * the change listener. Each callback then reads the vehicles through the getter and hands them to
 * propagateChange, which emits inside a debounce keyed by this class name on the given scope.
 * Because replay is one, a new collector receives the latest list at once.
 */
package uk.co.obtenix.mybentley.login.data

import de.ixmevex.bindables.Bindable
import de.ixmevex.bindables.observe
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.util.kotlin.debounce
import uk.co.obtenix.mybentley.vehicle.Vehicle

/**
 * Helper class to observe changes to vehicle roles & rights.
 */
class ObservableRolesAndRights(private val scope: CoroutineScope) {

    private val mutableFlow = MutableSharedFlow<List<Vehicle>?>(replay = 1)
    val sharedFlow = mutableFlow.asSharedFlow()
    /**
     * Null until setup runs, and while it is null, change callbacks only log and emit nothing.
     */
    var vehicleGetter: (() -> List<Vehicle>?)? = null
        private set

    /**
     * Sets up a Bindable watched on a given Bindable and getter of vehicles.
     *
     * @param operations Bindable to watch
     * @param vehicleGetter current vehicles using user's account
     */
    fun setup(operations: Bindable, vehicleGetter: () -> List<Vehicle>?) {
        this.vehicleGetter = vehicleGetter
        operations.observe(true, callback = changeListener)
    }

    private val changeListener = ::rolesAndRightsChanged

    private fun rolesAndRightsChanged() {
        vehicleGetter?.let {
            val vehicles = it.invoke()
            propagateChange(vehicles)
        } ?: run {
            L.logWarn { unconfiguredMessage }
        }
    }

    private val unconfiguredMessage =
        "rolesAndRightsChanged() called without setting up ObservableRolesAndRights"

    private fun changedMessage(debugVins: String?) =
        "rolesAndRightsChanged(): Got RolesAndRightsChanged for vehicles: [$debugVins]"

    private fun debouncedMessage(debugVins: String?) =
        "rolesAndRightsChanged(): Propagating debounced rolesAndRightsChanged to observers with vehicles $debugVins"

    fun propagateChange(vehiclesList: List<Vehicle>?) {
        // VINs are gathered before debouncing, and vehicles without a VIN are left out of the
        // text. A null list logs null and is emitted as null.
        val debugVins = vehiclesList?.mapNotNull { it.vin }?.joinToString(", ")
        L.logInfo { changedMessage(debugVins) }
        scope.debounce("ObservableRolesAndRights") {
            L.logInfo { debouncedMessage(debugVins) }
            mutableFlow.emit(vehiclesList)
        }
    }

}
