/*
 * Mirrors a connected vehicle's user capabilities into a bindable property that notifies its
 * binders on change. Construction seeds the value from the cached data, then copies in every
 * emission from the value flow. Loading is awaited only for owners; for any other role it never
 * waits and may cancel loading.
 */
package uk.co.obtenix.mybentley.vehicle

import de.ixmevex.bentleyconnector.vehicles.UserRole
import de.ixmevex.bindables.DefaultBindable
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.FlowCollector
import technology.cariad.cat.capabilities.VehicleCapabilities
import technology.cariad.cat.connectedvehicle.usercapabilities.UserCapabilities
import technology.cariad.cat.observing.lastUpdatedAt
import technology.cariad.cat.observing.result
import technology.cariad.cat.observing.suspendForResult
import technology.cariad.cat.observing.value
import technology.cariad.cat.utility.result.getErrorOrNull
import java.time.Instant
import uk.co.obtenix.mybentley.errorhandling.CapabilitiesError
import technology.cariad.cat.connectedvehicle.Vehicle as VcfVehicle

class VCFCapabilitiesProvider(
    private val vehicle: Vehicle,
    val vcfVehicle: VcfVehicle,
) : DefaultBindable(), CapabilityProvider<VehicleCapabilities> {

    private val isOwner: Boolean
        get() = vehicle.bentleyVehicle.relationship == UserRole.owner

    var capabilities: VehicleCapabilities? = vcfVehicle.userCapabilities.data.value()?.capabilities
        set(value) {
            // Equal values skip notifyChanged, so an identical emission triggers no binder update.
            if (value != field) {
                field = value
                recompute()
            }
        }

    override val lastUpdated: Instant?
        get() = vcfVehicle.userCapabilities.data.lastUpdatedAt()

    private val collector =
        FlowCollector<UserCapabilities.Data?> { data -> capabilities = data?.capabilities }

    init {
        vcfVehicle.userCapabilities.data.launch {
            // Every emission from the flow is applied, so later changes reach the binders.
            vcfVehicle.userCapabilities.data.valueFlow
                .collect(collector)
        }
    }

    override suspend fun loadCapabilities(): CapabilitiesError? {
        // Non-owners always get null; cancelDataLoading runs only while no result exists yet.
        if (!isOwner) {
            if (vcfVehicle.userCapabilities.data.result() != null)
                return null
            vcfVehicle.userCapabilities.cancelDataLoading()
            return null
        }
        // Suspends until the data has a result; an error becomes VCFCapabilitiesLoadFailed, and
        // success returns null.
        return vcfVehicle
            .userCapabilities.data
            .suspendForResult()
            .getErrorOrNull()
            ?.let { CapabilitiesError.VCFCapabilitiesLoadFailed(it) }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as VCFCapabilitiesProvider

        // Only vcfVehicle counts, matching hashCode, so providers over the same connector vehicle
        // are equal whatever their vehicle.
        return vcfVehicle == other.vcfVehicle
    }

    override fun hashCode(): Int {
        return vcfVehicle.hashCode()
    }
}
