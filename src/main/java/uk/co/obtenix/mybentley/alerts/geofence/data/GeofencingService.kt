/*
 * Wraps the MBB geofencing service for one vehicle and keeps its list of geofence violations as a
 * loadable. That loadable can be restored from JSON, refreshed from the service and written back.
 * The primary constructor hands the service and any prior violations to AlertService, and
 * violationsLoadable starts from that prior result before later loads go through the service.
 * Refresh, deletion and permission checks are delegated to the MBB service, and refreshNode
 * schedules definition and violation reloads under the base class's refresh condition.
 */
package uk.co.obtenix.mybentley.alerts.geofence.data

import de.ixmevex.bindables.observe
import technology.cariad.cat.utility.result.map
import org.json.JSONArray
import org.json.JSONObject
import technology.cariad.cat.mbb.Vehicle
import technology.cariad.cat.mbb.alerts.AlertAction
import technology.cariad.cat.mbb.alerts.GeofencingDefinitionList
import technology.cariad.cat.mbb.alerts.GeofencingService as MbbGeofencingService
import technology.cariad.cat.mbb.alerts.GeofencingViolation
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.pendingaction.PendingStatus
import technology.cariad.cat.mbb.pendingaction.addActionObserver
import technology.cariad.cat.mbb.service
import technology.cariad.cat.mbb.rolesandrights.ParameterId
import technology.cariad.cat.utility.completion.awaitResult
import technology.cariad.cat.utility.extensions.toObjectList
import technology.cariad.cat.utility.result.Result
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alerts.data.AlertService
import uk.co.obtenix.mybentley.alerts.data.model.AlertsViolation
import uk.co.obtenix.mybentley.common.service.mbb.data.MBBPendingAction
import uk.co.obtenix.mybentley.errorhandling.PendingActionError
import uk.co.obtenix.mybentley.util.PersistenceDelegate
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs
import uk.co.obtenix.mybentley.util.loadables.AffectedVehicle
import uk.co.obtenix.mybentley.util.loadables.CompoundRefreshable
import uk.co.obtenix.mybentley.util.loadables.ConditionResult
import uk.co.obtenix.mybentley.util.loadables.LoadableResult
import uk.co.obtenix.mybentley.util.loadables.StalenessTimeout
import uk.co.obtenix.mybentley.util.loadables.createServiceLoadable
import uk.co.obtenix.mybentley.util.loadables.putListLoadableResult
import uk.co.obtenix.mybentley.util.refresh.RefreshTask
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeNode
import uk.co.obtenix.mybentley.util.refresh.compoundNodeWithCondition
import uk.co.obtenix.mybentley.util.refresh.createMbbServiceNode
import uk.co.obtenix.mybentley.util.refresh.createSuspendLoadableNode

class GeofencingService(
    mbbVehicle: Vehicle,
    violations: LoadableResult<List<AlertsViolation<*>>>?,
    persistenceDelegate: PersistenceDelegate
) : AlertService<MbbGeofencingService, GeofencingDefinitionList, GeofencingViolation>(
    mbbVehicle.geofencingService,
    violations?.value, persistenceDelegate) {

    /**
     * Rebuilds prior violations from the "geofencing_violations" entry of saved JSON. Entries that
     * AlertsViolation.deserializeGeofencing maps to null are dropped, and a null object yields no prior result.
     */
    constructor(
        mbbVehicle: Vehicle,
        serializedData: JSONObject?,
        persistenceDelegate: PersistenceDelegate
    ) : this(
        mbbVehicle,
        (serializedData?.optJSONObject("geofencing_violations")?.let { json -> LoadableResult.fromJsonArray(json) { valueAsJson: JSONArray ->
            valueAsJson.toObjectList { AlertsViolation.deserializeGeofencing(it) }.filterNotNull()
        } } as LoadableResult<List<AlertsViolation<*>>>?),
        persistenceDelegate
    )

    override val serviceId = TYPE

    /**
     * Seeded from the prior value with its original lastUpdated, so restored data keeps its age.
     * Loads are skipped while isEnabled is false.
     */
    private val violationsLoadable = createServiceLoadable(
            debugDescription = "Geofencing violations",
            initialLoadableResult = violations?.let { result -> result.value?.toLoadableResult(result.lastUpdated) },
            persistenceDelegate = persistenceDelegate,
            mbbVehicle = mbbVehicle,
            block = {
                awaitResult<List<GeofencingViolation>?, MBBError> { completion ->
                    alertService.loadViolations(null, resultHandler = completion)
                }.map { it.orEmpty() }
            },
            rolesAndRightsServiceEnabled = { isEnabled }
        )

    /**
     * Reads the active profile count parameter of the operation list's service. If the result, the parameter or its value
     * is missing, 4 is returned; otherwise the value is converted with toInt, so a value of 6
     * gives 6.
     */
    val firstParameterValue: Int get() {
        val parameterId = ParameterId.activeProfileCountAlt
        return alertService.service?.findParameter(parameterId)?.value?.let { value ->
            value.toInt()
        } ?: 4
    }

    /**
     * Same lookup for the profile count parameter, falling back to 10.
     */
    val secondParameterValue: Int get() {
        val parameterId = ParameterId.profileCountAlt
        return alertService.service?.findParameter(parameterId)?.value?.let { value ->
            value.toInt()
        } ?: 10
    }

    /**
     * Every action and pending status maps to the same geofencing error.
     */
    override suspend fun handleFailedAction(action: MBBPendingAction, pendingStatus: PendingStatus): PendingActionError = PendingActionError.Alerts.Geofencing

    override val isRefreshAllowed: Boolean get() = alertService.isEnabled()

    override fun delete(completion: (Any?) -> Unit) {
        alertService.deleteViolations(completion = completion)
    }

    override fun isDeletable(): Boolean = alertService.isDeleteViolationsSupported()

    /**
     * Exposes violationsLoadable, so its lastUpdated is the one that serialize writes.
     */
    override val violationsReport = violationsLoadable

    /**
     * Writes the current violations and their last update time under "geofencing_violations".
     */
    override fun serialize(): JSONObject {
        return JSONObject().apply {
            putListLoadableResult(
                LoadableResult(
                    value = violationsBindable.value,
                    lastUpdated = violationsReport.lastUpdatedBindable.value
                ),
                "geofencing_violations"
            )
        }
    }

    private val displayName: String = getStringWithArgs(R.string.geofencing_service_name)

    override fun getDisplayName(): String = displayName

    companion object {

        const val TYPE = "geofencing"
    }

    /**
     * Both children refresh in parallel, and only while refreshCondition() allows it. Definitions
     * go stale after an hour and affect no vehicle. Violations go stale after five minutes, are
     * tagged with this vehicle, and reload only when the service supports violations.
     */
    override val refreshNode: RefreshTreeNode = compoundNodeWithCondition(
        "Geofencing Service",
        CompoundRefreshable.ExecutionPolicy.PARALLEL,
        refreshCondition(),

        createMbbServiceNode(
            debugDescription = "Definitions",
            mbbService = alertService,
            stalenessTimeout = StalenessTimeout.ONE_HOUR,
            refreshTask = RefreshTask.Geofencing(AffectedVehicle.None),
            affectedVehicle = AffectedVehicle.None),

        createSuspendLoadableNode(
            violationsLoadable,
            stalenessTimeout = StalenessTimeout.FIVE_MINUTES,
            refreshTask = RefreshTask.Geofencing(AffectedVehicle.Vin(mbbVehicle.vin)),
            affectedVehicle = AffectedVehicle.Vin(mbbVehicle.vin),
            refreshCondition = {
                ConditionResult.forCondition(
                    skipReason = "Reload violations is not allowed",
                    condition = alertService.isViolationsSupported()
                )
            }
        )
    )

    /**
     * Runs after the property initializers above, so violationsLoadable is already built when it
     * observed with refresher. The coordinator call passes this object as its observer.
     */
    init {
        coordinator.addActionObserver(true, observer = this)
        violationsLoadable.observe(notify = true, callback = refresher)
    }
}
