/*
 * Exposes the MBB vehicle's operation list as a bindable whose value comes from the getter lambda;
 * once onActive runs, a coroutine collects the flow, skipping its current value, and calls
 * recompute on each emission.
 */
package uk.co.obtenix.mybentley.vehicle

import de.ixmevex.bindables.DefaultGetValueBindable
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import technology.cariad.cat.mbb.Vehicle as MBBVehicle
import technology.cariad.cat.mbb.rolesandrights.OperationList

class MBBCapabilitiesBindable(private val mbbVehicle: MBBVehicle) : DefaultGetValueBindable<OperationList?>({
    mbbVehicle.operationList.valueFlow.value
}) {
    // The emitted list is ignored; the value is read again through the constructor's getter.
    private val collector = FlowCollector<OperationList?> {
        recompute()
    }
    override fun onActive() {
        super.onActive()
        mbbVehicle.operationList.launch {
            mbbVehicle.operationList.valueFlow.drop(1).collect(collector)
        }
    }
}
