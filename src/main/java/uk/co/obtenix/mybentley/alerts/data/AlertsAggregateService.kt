/*
 * Combines the geofencing, speed and valet alert services into one service that the app refreshes,
 * persists and queries as a unit. Refresh, message providers, pending-action coordinators, enabled
 * and available state, deactivation reasons and serialization all come from the three child
 * services. The secondary constructor builds each child from its own sub-object of the stored
 * JSON. Pending actions go to whichever child's coordinator currently lists the action.
 */
package uk.co.obtenix.mybentley.alerts.data

import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.mutableBindableOf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import org.json.JSONObject
import technology.cariad.cat.mbb.Vehicle
import technology.cariad.cat.mbb.alerts.AlertAction
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.pendingaction.PendingActionCoordinator
import technology.cariad.cat.mbb.pendingaction.PendingStatus
import technology.cariad.cat.utility.completion.awaitCallback
import technology.cariad.cat.utility.extensions.filterNotNullValues
import technology.cariad.cat.utility.extensions.putSerializable
import technology.cariad.cat.utility.json.JSONSerializable
import uk.co.obtenix.mybentley.alerts.geofence.data.GeofencingService
import uk.co.obtenix.mybentley.alerts.speed.data.SpeedAlertService
import uk.co.obtenix.mybentley.alerts.valet.data.ValetAlertService
import uk.co.obtenix.mybentley.common.service.data.PendingAction
import uk.co.obtenix.mybentley.common.service.data.RefreshableService
import uk.co.obtenix.mybentley.common.service.mbb.data.MBBPendingAction
import uk.co.obtenix.mybentley.common.service.mbb.data.PendingActionAggregateService
import uk.co.obtenix.mybentley.common.service.mbb.data.RolesAndRights
import uk.co.obtenix.mybentley.common.service.rolesandrights.DeactivationReason
import uk.co.obtenix.mybentley.errorhandling.PendingActionError
import uk.co.obtenix.mybentley.messages.domain.CompoundVehicleMessageModelProvider
import uk.co.obtenix.mybentley.messages.domain.DeletableVehicleMessageModelProvider
import uk.co.obtenix.mybentley.messages.domain.VehicleMessageModelProvider
import uk.co.obtenix.mybentley.util.PersistenceDelegate
import uk.co.obtenix.mybentley.util.loadables.CompoundRefreshable
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeComponent
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeNode
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeNodeDelegate
import uk.co.obtenix.mybentley.util.refresh.createCompoundNode
import uk.co.obtenix.mybentley.vehicle.services.PersistingService

class AlertsAggregateService(
    val geofencingService: GeofencingService,
    val speedAlertService: SpeedAlertService,
    val valetAlertService: ValetAlertService,
    override val persistenceDelegate: PersistenceDelegate,
) : RolesAndRights,
    RefreshableService,
    PersistingService,
    RefreshTreeNodeDelegate,
    PendingActionAggregateService<AlertAction>,
    CompoundVehicleMessageModelProvider,
    JSONSerializable {

    companion object {}

    private val serviceKey: String = "alerts"

    // Refreshes the refresh nodes of all alert services in parallel
    private val refreshTreeNode: RefreshTreeNode = createCompoundNode(
        "Aggregate Alerts",
        CompoundRefreshable.ExecutionPolicy.PARALLEL
    ) {
        listOf(
            geofencingService.refreshNode,
            speedAlertService.refreshNode,
            valetAlertService.refreshNode,
        )
    }

    /**
     * The order here sets the priority for the searches in prepareAction and handleFailedAction:
     * geofencing is checked first, then speed, then valet.
     */
    private val services: List<AlertService<*, *, *>> = listOf(
        geofencingService, speedAlertService, valetAlertService
    )

    /**
     * Returns the same list as services, typed as message providers, so hasViolations and
     * deleteViolations work over the three alert services.
     */
    val providers: List<DeletableVehicleMessageModelProvider>
        @JvmName("getDeletableProviders") get() = services

    override fun getProviders(): List<VehicleMessageModelProvider> = providers

    /**
     * Built once at construction, so this set always holds exactly the three coordinators that
     * existed then.
     */
    override val pendingActionCoordinators: Set<PendingActionCoordinator<*>> = setOf(
        geofencingService.coordinator,
        speedAlertService.coordinator,
        valetAlertService.coordinator,
    )

    /**
     * With replay = 1, a collector that subscribes late still receives the most recent event
     * emitted.
     */
    override val events = MutableSharedFlow<PendingAction<AlertAction>>(replay = 1)
    /**
     * Starts as an empty list and holds the running actions.
     */
    override val actionsBindable: MutableBindable<List<PendingAction<AlertAction>>> = mutableBindableOf(emptyList())

    override val serviceId: String
        get() = serviceKey

    /**
     * Each child service receives the persistence delegate and its own sub-object of
     * serializedData, looked up under "geofencing", "speedalert" and "valetalert".
     */
    constructor(
        mbbVehicle: Vehicle,
        serializedData: JSONObject?,
        persistenceDelegate: PersistenceDelegate
    ) : this(
        GeofencingService(mbbVehicle, serializedData?.optJSONObject("geofencing"), persistenceDelegate),
        SpeedAlertService(mbbVehicle, serializedData?.optJSONObject("speedalert"), persistenceDelegate),
        ValetAlertService(mbbVehicle, serializedData?.optJSONObject("valetalert"), persistenceDelegate),
        persistenceDelegate
    )

    fun hasViolations(): Boolean {
        // True as soon as any one provider reports that it has something deletable.
        return providers.any { it.isDeletable() }
    }

    suspend fun deleteViolations(): Map<String, MBBError?> {
        // Deletes run one after another, because each awaitCallback suspends before the next
        // provider is handled. Results are keyed by displayName, so two providers with the same
        // name keep only the later result.
        return providers.filter { it.isDeletable() }.associate { provider ->
            provider.getDisplayName() to withContext(Dispatchers.IO) {
                // Waits until the provider's delete callback returns, either with an MBBError or
                // with null on success.
                awaitCallback<Any?> {
                    provider.delete(it)
                } as MBBError?
            }
        }.filterNotNullValues()
    }

    override val refreshNode: RefreshTreeComponent
        get() = refreshTreeNode

    override val isEnabled: Boolean
        get() = geofencingService.isEnabled || speedAlertService.isEnabled || valetAlertService.isEnabled

    //region Serializing
    override fun serialize(): JSONObject {
        // Each child service is written under its own key in one new JSONObject.
        return JSONObject()
            .putSerializable(geofencingService, "geofencing")
            .putSerializable(speedAlertService, "speedalert")
            .putSerializable(valetAlertService, "valetalert")
    }
    //endregion

    override val isRefreshAllowed: Boolean
        get() = geofencingService.isRefreshAllowed || speedAlertService.isRefreshAllowed || valetAlertService.isRefreshAllowed

    override val deactivationReason: DeactivationReason? get() {
        // For example, if all three services are disabled, geofencing gives no reason and speed
        // reports one, then speed's reason is returned. If none of them gives a reason, the result
        // is NotConfigured. If any service is enabled, takeIf turns the result into null.
        return (geofencingService.deactivationReason
            ?: speedAlertService.deactivationReason
            ?: valetAlertService.deactivationReason
            ?: DeactivationReason.NotConfigured)
            .takeIf { !isEnabled }
    }

    override val isAvailable: Boolean
        get() = geofencingService.isAvailable || speedAlertService.isAvailable || valetAlertService.isAvailable

    /**
     * Gives null when no coordinator lists the action. The cast to AlertAction is only reached
     * after a coordinator has matched the action.
     */
    override suspend fun prepareAction(action: MBBPendingAction, pendingStatus: PendingStatus) =
        services.find { action in it.coordinator.allPendingActions }
            ?.prepareAction(action, pendingStatus)

    override suspend fun handleFailedAction(action: MBBPendingAction, pendingStatus: PendingStatus): PendingActionError {
        val service = services.find { action in it.coordinator.allPendingActions }

        // Returns early only when a matching service produces a non-null error.
        service?.handleFailedAction(action, pendingStatus)?.let {
            return it
        }

        // Used both when no service owns the action and when the owning service returns null.
        return PendingActionError.Unknown("Unknown AlertsAggregateService Error")
    }
}
