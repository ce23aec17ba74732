/*
 * Wraps the MBB geofencing service for one vehicle and keeps its list of geofence violations as a
 * loadable. That loadable can be restored from JSON, refreshed from the service and written back.
 * The primary constructor hands the service and any prior violations to AlertService, and
 * violationsLoadable starts from that prior result before later loads go through the service.
 * Refresh, deletion and permission checks are delegated to the MBB service, and refreshTree
 * schedules definition and violation reloads under the base class's refresh condition.
 */
package uk.co.obtenix.mybentley.alerts.geofence.data

import de.ixmevex.bindables.f
import org.json.JSONArray
import org.json.JSONObject
import technology.cariad.cat.mbb.A
import technology.cariad.cat.mbb.Vehicle
import technology.cariad.cat.mbb.alerts.AlertAction
import technology.cariad.cat.mbb.alerts.GeofencingDefinitionList
import technology.cariad.cat.mbb.alerts.GeofencingService as MbbGeofencingService
import technology.cariad.cat.mbb.alerts.GeofencingViolation
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.pendingaction.PendingStatus
import technology.cariad.cat.mbb.pendingaction.b
import technology.cariad.cat.mbb.rolesandrights.ParameterId
import technology.cariad.cat.utility.completion.awaitResult
import technology.cariad.cat.utility.extensions.c
import technology.cariad.cat.utility.result.Result
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alerts.data.AlertService
import uk.co.obtenix.mybentley.alerts.data.model.AlertsViolation
import uk.co.obtenix.mybentley.errorhandling.PendingActionError
import uk.co.obtenix.mybentley.util.PersistenceDelegate
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs
import uk.co.obtenix.mybentley.util.loadables.AffectedVehicle
import uk.co.obtenix.mybentley.util.loadables.CompoundRefreshable
import uk.co.obtenix.mybentley.util.loadables.ConditionResult
import uk.co.obtenix.mybentley.util.loadables.LoadableResult
import uk.co.obtenix.mybentley.util.loadables.StalenessTimeout
import uk.co.obtenix.mybentley.util.loadables.createServiceLoadable
import uk.co.obtenix.mybentley.util.loadables.getLoadableResultWithDelegate
import uk.co.obtenix.mybentley.util.loadables.putListLoadableResult
import uk.co.obtenix.mybentley.util.refresh.RefreshTask
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeNode
import uk.co.obtenix.mybentley.util.refresh.compoundNodeWithCondition
import uk.co.obtenix.mybentley.util.refresh.createMbbServiceNode
import uk.co.obtenix.mybentley.util.refresh.createSuspendLoadableNode

class GeofencingService(
    mbbVehicle: Vehicle,
    violations: LoadableResult<List<AlertsViolation>>?,
    persistenceDelegate: PersistenceDelegate
) : AlertService<MbbGeofencingService, GeofencingDefinitionList, GeofencingViolation>(
    mbbVehicle.geofencingService,
    violations?.value, persistenceDelegate) {

    /**
     * Rebuilds prior violations from the "violations" entry of saved JSON. Entries that
     * AlertsViolation.from maps to null are dropped, and a null object yields no prior result.
     */
    constructor(
        mbbVehicle: Vehicle,
        serializedData: JSONObject?,
        persistenceDelegate: PersistenceDelegate
    ) : this(
        mbbVehicle,
        serializedData?.getLoadableResultWithDelegate("violations") { valueAsJson: JSONArray ->
            valueAsJson.c { AlertsViolation.from(it) }.filterNotNull()
        },
        persistenceDelegate
    )

    override val serviceId = TYPE

    /**
     * Seeded from the prior value with its original lastUpdated, so restored data keeps its age.
     * Loads are skipped while isEnabled is false.
     */
    private val violationsLoadable = createServiceLoadable(
            name = "Geofencing violations",
            initialLoadable = violations?.let { result -> result.value?.toLoadableResult(result.lastUpdated) },
            persistenceDelegate = persistenceDelegate,
            mbbVehicle = mbbVehicle,
            loadFromMbb = {
                awaitResult { completion ->
                    getMbbService().loadViolations(null, resultHandler = completion)
                }
            },
            isLoadEnabled = { isEnabled }
        )

    /**
     * Reads parameter f from the service's A() result. If the result, the parameter or its value
     * is missing, 4 is returned; otherwise the value is converted with toInt, so a value of 6
     * gives 6.
     */
    val firstParameterValue: Int get() {
        val parameterId = ParameterId.f()
        return getMbbService().A()?.t(parameterId)?.getValue()?.let { value ->
            value.toInt()
        } ?: 4
    }

    /**
     * Same lookup for parameter g, falling back to 10.
     */
    val secondParameterValue: Int get() {
        val parameterId = ParameterId.g()
        return getMbbService().A()?.t(parameterId)?.getValue()?.let { value ->
            value.toInt()
        } ?: 10
    }

    /**
     * Every action and pending status maps to the same geofencing error.
     */
    override suspend fun pendingActionError(action: AlertAction, pendingStatus: PendingStatus): PendingActionError = PendingActionError.Alerts.Geofencing

    override fun isRefreshAllowed(): Boolean = getMbbService().isEnabled()

    override fun delete(completion: (Result<Unit, MBBError>) -> Unit) {
        getMbbService().K(completion = completion)
    }

    override fun isDeletable(): Boolean = getMbbService().isDeleteViolationsSupported()

    /**
     * Exposes violationsLoadable, so its lastUpdated is the one that serialize writes.
     */
    override val reportLoadable2 = violationsLoadable

    /**
     * Writes the current violations and their last update time under "geofencing_violations".
     */
    override fun serialize(): JSONObject {
        return JSONObject().apply {
            putListLoadableResult(
                LoadableResult(
                    value = violationsBindable.getValue(),
                    lastUpdated = reportLoadable2.lastUpdatedBindable.getValue()
                ),
                "geofencing_violations"
            )
        }
    }

    override val displayName: String = getStringWithArgs(R.string.geofencing_service_name)

    companion object {

        const val TYPE = "geofencing"
    }

    /**
     * Both children refresh in parallel, and only while refreshCondition() allows it. Definitions
     * go stale after an hour and affect no vehicle. Violations go stale after five minutes, are
     * tagged with this vehicle, and reload only when the service's Q() is true.
     */
    override val refreshTree: RefreshTreeNode = compoundNodeWithCondition(
        name = "Geofencing Service",
        policy = CompoundRefreshable.ExecutionPolicy.PARALLEL,
        condition = refreshCondition(),

        createMbbServiceNode(
            name = "Definitions",
            mbbService = getMbbService(),
            stalenessTimeout = StalenessTimeout.ONE_HOUR,
            refreshTask = RefreshTask.Geofencing(AffectedVehicle.None),
            affectedVehicle = AffectedVehicle.None),

        createSuspendLoadableNode(
            this,
            violationsLoadable,
            stalenessTimeout = StalenessTimeout.FIVE_MINUTES,
            refreshTask = RefreshTask.Geofencing(AffectedVehicle.Vin(mbbVehicle.vin)),
            affectedVehicle = AffectedVehicle.Vin(mbbVehicle.vin),
            condition = {
                ConditionResult.create(
                    reason = "Reload violations is not allowed",
                    isAllowed = getMbbService().isViolationsSupported()
                )
            }
        )
    )

    /**
     * Runs after the property initializers above, so violationsLoadable is already built when it
     * is passed with violationsObserver to f. The coordinator call passes this object as its
     * observer.
     */
    init {
        pendingActionCoordinator.b(true, observer = this)
        f(violationsLoadable, true, violationsObserver)
    }
}
