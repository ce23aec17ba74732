/*
 * Adapts a vehicle into a flow collector, so each emitted result goes unchanged to the vehicle's
 * loadable observer.
 */
package technology.cariad.cat.connectedvehicle

import kotlinx.coroutines.flow.FlowCollector
import technology.cariad.cat.observing.LoadableResult

/**
 * Result forwarder for observing vehicle data.
 */
internal class ResultForwarder(
    private val vehicle: Vehicle
) : FlowCollector<LoadableResult<*>?> {

    /**
     * Flow emissions take the same route as direct callers of forwardResult.
     */
    override suspend fun emit(value: LoadableResult<*>?) {
        forwardResult(value)
    }

    /**
     * Forward the result to the vehicle.
     * @param result The result.
     */
    suspend fun forwardResult(result: LoadableResult<*>?) {
        vehicle.loadableObserver.invoke(result)
    }
}
