/*
 * Extends the default vehicle service view model with refresh support for a service that is both
 * refreshable and a RolesAndRights. Its error, refreshing and loading bindables are all built over
 * supportedServices. Delegate lookup and refresh calls are routed to explicitly chosen supertype
 * implementations.
 */
package uk.co.obtenix.mybentley.common.service.mbb

import uk.co.obtenix.mybentley.util.loadables.RefreshResult
import de.ixmevex.bindables.computedBindable
import de.ixmevex.bindables.ValueBindable

import uk.co.obtenix.mybentley.common.service.RefreshableSuspendLoadableServiceViewModel
import uk.co.obtenix.mybentley.common.service.data.RefreshableService
import uk.co.obtenix.mybentley.common.service.mbb.data.RolesAndRights
import uk.co.obtenix.mybentley.observables.ErrorBindable
import uk.co.obtenix.mybentley.observables.combineErrorBindable
import uk.co.obtenix.mybentley.observables.loadingBindable
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger
import uk.co.obtenix.mybentley.util.loadables.Refreshable
import uk.co.obtenix.mybentley.util.loadables.RefreshableDelegate
import uk.co.obtenix.mybentley.util.loadables.hasNoValue
import uk.co.obtenix.mybentley.vehicle.Vehicle

abstract class RefreshableVehicleServiceViewModel<ServiceType>(
    vehicle: Vehicle, service: ServiceType
) : DefaultVehicleServiceViewModel<ServiceType>(vehicle, service), IRefreshableVehicleServiceViewModel,
    RefreshableSuspendLoadableServiceViewModel<ServiceType> where ServiceType : RefreshableService, ServiceType : RolesAndRights {
    // region Construction
    private val errorBindable: ErrorBindable = combineErrorBindable(*supportedServices.toTypedArray())
    override val errorState: ErrorBindable
        get() = errorBindable

    override val refreshingState: ValueBindable<Boolean> = loadingBindable(*supportedServices.toTypedArray())
    /**
     * True only when every supported service has a value. With no supported services, all()
     * returns true.
     */
    override val loadingState: ValueBindable<Boolean> = computedBindable(*supportedServices.toTypedArray()) {
        supportedServices.all { !it.hasNoValue() }
    }
    /**
     * Selects the delegate implementation inherited from
     * RefreshableSuspendLoadableServiceViewModel among the supertypes.
     */
    override val delegate: Refreshable
        get() = super<RefreshableSuspendLoadableServiceViewModel>.delegate

    /**
     * Selects the refresh implementation that RefreshableSuspendLoadableServiceViewModel inherits
     * from RefreshableDelegate among the supertypes.
     */
    override suspend fun refresh2(trigger: RefreshTrigger): RefreshResult {
        return super<RefreshableSuspendLoadableServiceViewModel>.refresh2(trigger)
    }

    // endregion

}
