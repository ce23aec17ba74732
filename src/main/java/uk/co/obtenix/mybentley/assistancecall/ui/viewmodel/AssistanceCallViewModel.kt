/*
 * Pairs a vehicle with its VehicleAssistanceCallService through the refreshable vehicle-service
 * base class, which receives both in its constructor.
 */
package uk.co.obtenix.mybentley.assistancecall.ui.viewmodel

import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.valueBindable
import uk.co.obtenix.mybentley.assistancecall.data.VehicleAssistanceCallService
import uk.co.obtenix.mybentley.common.service.mbb.RefreshableVehicleServiceViewModel
import uk.co.obtenix.mybentley.util.loadables.SuspendLoadable
import uk.co.obtenix.mybentley.vehicle.Vehicle

/**
 * View model class for the vehicle assistance call service.
 */
class AssistanceCallViewModel(vehicle: Vehicle, service: VehicleAssistanceCallService) :
    RefreshableVehicleServiceViewModel<VehicleAssistanceCallService>(vehicle, service) {

    /**
     * An empty set, so this view model declares no loadables of its own. A getter: the base class
     * reads it while it is constructed, before this class's fields are set.
     */
    override val supportedServices: Set<SuspendLoadable<*, *>>
        get() = emptySet()
    /**
     * Starts true, and nothing here changes it. The item view model shares this bindable and
     * derives its unavailable flags from it.
     */
    private val enabledBindable: ValueBindable<Boolean> = valueBindable(initialValue = true)
    override fun isEnabled(): ValueBindable<Boolean> = enabledBindable
}
