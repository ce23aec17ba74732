/*
 * Connects one vehicle's MBB valet alert service to the app's alert layer and holds its violation
 * report and refresh setup. Violations start from cached data, which is either passed in directly
 * or rebuilt from JSON by the secondary constructor. reportLoadable then fetches fresh violations
 * through a suspending wrapper around the MBB callback API. refreshNode refreshes definitions and
 * violations in parallel, each with its own staleness timeout. The init block registers with the
 * coordinator and binds the loadable to the refresher, and serialize writes the current violations
 * and their update time back to JSON.
 */
package uk.co.obtenix.mybentley.alerts.valet.data

import de.ixmevex.bindables.bind
import org.json.JSONArray
import org.json.JSONObject
import technology.cariad.cat.mbb.Vehicle
import technology.cariad.cat.mbb.alerts.AlertAction
import technology.cariad.cat.mbb.alerts.ValetAlertDefinition
import technology.cariad.cat.mbb.alerts.ValetAlertViolation
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.pendingaction.PendingStatus
import technology.cariad.cat.mbb.isOperationPermitted
import technology.cariad.cat.mbb.pendingaction.addActionObserver
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.utility.completion.awaitResult
import technology.cariad.cat.utility.extensions.toObjectList
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.result.map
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
import uk.co.obtenix.mybentley.util.loadables.SuspendLoadable
import uk.co.obtenix.mybentley.util.loadables.createServiceLoadable
import uk.co.obtenix.mybentley.util.loadables.putListLoadableResult
import uk.co.obtenix.mybentley.util.refresh.RefreshTask
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeNode
import uk.co.obtenix.mybentley.util.refresh.compoundNodeWithCondition
import uk.co.obtenix.mybentley.util.refresh.createMbbServiceNode
import uk.co.obtenix.mybentley.util.refresh.createSuspendLoadableNode
import technology.cariad.cat.mbb.alerts.ValetAlertService as MbbValetAlertService

/**
 * The MBB vehicle's valetAlertService and the cached violation list go to the base class, and the
 * same cached result, with its timestamp, also seeds violationsReport.
 */
class ValetAlertService(
    mbbVehicle: Vehicle,
    violations: LoadableResult<List<AlertsViolation<*>>>?,
    persistenceDelegate: PersistenceDelegate
) : AlertService<MbbValetAlertService, ValetAlertDefinition, ValetAlertViolation>(
    mbbVehicle.valetAlertService,
    violations?.value,
    persistenceDelegate
) {
    val id: String = "valetalert"

    // Starts from the cached violations (if any) and fetches fresh ones from the MBB service
    override val violationsReport: SuspendLoadable<List<ValetAlertViolation>, SDKError> = createServiceLoadable(
        "ValetAlert violations",
        violations?.let { loaded -> loaded.value?.toLoadableResult(loaded.lastUpdated) },
        persistenceDelegate,
        { isEnabled },
        mbbVehicle
    ) {
        // awaitResult suspends until fetchViolations calls its completion, which turns the
        // callback into a returned Result.
        awaitResult { completion -> alertService.fetchViolations(null, resultHandler = completion) }.map { it.orEmpty() }
    }

    /**
     * Both children run in parallel, and only when the inherited refreshCondition allows it;
     * definitions go stale after one hour and violations after five minutes.
     */
    override val refreshNode: RefreshTreeNode = compoundNodeWithCondition(
        "ValetAlert Service",
        CompoundRefreshable.ExecutionPolicy.PARALLEL,
        refreshCondition(),
        createMbbServiceNode(
            "Definitions",
            alertService,
            StalenessTimeout.ONE_HOUR,
            RefreshTask.ValetAlert(AffectedVehicle.Vin(mbbVehicle.vin)),
            AffectedVehicle.Vin(mbbVehicle.vin)
        ),
        createSuspendLoadableNode(
            violationsReport,
            StalenessTimeout.FIVE_MINUTES,
            RefreshTask.ValetAlert(AffectedVehicle.Vin(mbbVehicle.vin)),
            AffectedVehicle.Vin(mbbVehicle.vin)
        ) {
            // The violations child also needs the MBB service to allow a violations reload, and
            // the check is paired with a reason string for when it does not.
            ConditionResult.forCondition("Reload violations is not allowed", alertService.isOperationPermitted(operationId = OperationId.G_ALERTS))
        }
    )

    /**
     * This block must stay below violationsReport and refreshNode, because Kotlin runs initializers
     * in declaration order and an earlier init would see violationsReport still null.
     */
    init {
        // Registers this service as an observer of the inherited coordinator's actions.
        coordinator.addActionObserver(true, observer = this)
        bind(violationsReport, true, refresher)
    }

    private val title: String = getStringWithArgs(R.string.f6)

    override fun getDisplayName(): String = title

    /**
     * Rebuilds cached violations from the "valetAlert_violations" entry by mapping each JSON object through
     * AlertsViolation.deserializeValet; a null serializedData gives no cache.
     */
    constructor(mbbVehicle: Vehicle, serializedData: JSONObject?, persistenceDelegate: PersistenceDelegate) : this(
        mbbVehicle,
        serializedData?.optJSONObject("valetAlert_violations")?.let { json -> LoadableResult.fromJsonArray(json) { valueAsJson: JSONArray ->
            valueAsJson.toObjectList { AlertsViolation.deserializeValet(it) }.filterNotNull()
        } } as LoadableResult<List<AlertsViolation<*>>>?,
        persistenceDelegate
    )

    /**
     * Ignores the action and status and always returns the valet alert pending-action error.
     */
    override suspend fun handleFailedAction(action: MBBPendingAction, pendingStatus: PendingStatus) =
        PendingActionError.Alerts.ValetAlert

    override fun delete(completion: (Any?) -> Unit) {
        alertService.deleteViolations(completion = completion)
    }

    override fun isDeletable(): Boolean {
        return alertService.isDeletingViolations
    }

    /**
     * Stores the current violations together with violationsReport's last update time, so the data's
     * age is kept with it.
     */
    override fun serialize(): JSONObject {
        val json = JSONObject()
        json.putListLoadableResult(
            LoadableResult(violationsBindable.value, violationsReport.lastUpdatedBindable.value),
            "valetAlert_violations"
        )
        return json
    }

    /**
     * Refresh permission comes straight from the MBB service.
     */
    override val isRefreshAllowed: Boolean
        get() = alertService.canLoadReport()

    companion object
}
