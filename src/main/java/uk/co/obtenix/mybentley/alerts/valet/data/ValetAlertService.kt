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
import org.json.JSONObject
import technology.cariad.cat.mbb.Vehicle
import technology.cariad.cat.mbb.alerts.AlertAction
import technology.cariad.cat.mbb.alerts.ValetAlertDefinition
import technology.cariad.cat.mbb.alerts.ValetAlertViolation
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.pendingaction.PendingStatus
import technology.cariad.cat.mbb.pendingaction.addActionObserver
import technology.cariad.cat.utility.completion.awaitResult
import technology.cariad.cat.utility.extensions.toObjectList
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
import uk.co.obtenix.mybentley.util.loadables.SuspendLoadable
import uk.co.obtenix.mybentley.util.loadables.createServiceLoadable
import uk.co.obtenix.mybentley.util.loadables.getLoadableResultWithDelegate
import uk.co.obtenix.mybentley.util.loadables.putListLoadableResult
import uk.co.obtenix.mybentley.util.refresh.RefreshTask
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeNode
import uk.co.obtenix.mybentley.util.refresh.compoundNodeWithCondition
import uk.co.obtenix.mybentley.util.refresh.createMbbServiceNode
import uk.co.obtenix.mybentley.util.refresh.createSuspendLoadableNode
import technology.cariad.cat.mbb.alerts.ValetAlertService as MbbValetAlertService

/**
 * The MBB vehicle's valetAlertService and the cached violation list go to the base class, and the
 * same cached result, with its timestamp, also seeds reportLoadable.
 */
class ValetAlertService(
    mbbVehicle: Vehicle,
    violations: LoadableResult<List<AlertsViolation>>?,
    persistenceDelegate: PersistenceDelegate
) : AlertService<MbbValetAlertService, ValetAlertDefinition, ValetAlertViolation>(
    mbbVehicle.valetAlertService,
    violations?.value,
    persistenceDelegate
) {
    override val id: String = "valetalert"

    // Starts from the cached violations (if any) and fetches fresh ones from the MBB service
    override val reportLoadable: SuspendLoadable<List<ValetAlertViolation>> = createServiceLoadable(
        "ValetAlert violations",
        violations?.let { loaded -> loaded.value?.let { createLoadableResult(it, loaded.time) } },
        persistenceDelegate,
        { isEnabled() },
        mbbVehicle
    ) {
        // awaitResult suspends until fetchViolations calls its completion, which turns the
        // callback into a returned Result.
        awaitResult { completion -> mbbService.fetchViolations(null, completion = completion) }
    }

    /**
     * Both children run in parallel, and only when the inherited refreshCondition allows it;
     * definitions go stale after one hour and violations after five minutes.
     */
    override val refreshNode: RefreshTreeNode = compoundNodeWithCondition(
        "ValetAlert Service",
        CompoundRefreshable.ExecutionPolicy.PARALLEL,
        refreshCondition,
        createMbbServiceNode(
            "Definitions",
            mbbService,
            StalenessTimeout.ONE_HOUR,
            RefreshTask.ValetAlert(AffectedVehicle.Vin(mbbVehicle.vin)),
            AffectedVehicle.Vin(mbbVehicle.vin)
        ),
        createSuspendLoadableNode(
            this,
            reportLoadable,
            StalenessTimeout.FIVE_MINUTES,
            RefreshTask.ValetAlert(AffectedVehicle.Vin(mbbVehicle.vin)),
            AffectedVehicle.Vin(mbbVehicle.vin)
        ) {
            // The violations child also needs the MBB service to allow a violations reload, and
            // the check is paired with a reason string for when it does not.
            ConditionResult.of("Reload violations is not allowed", mbbService.isViolationsReloadAllowed())
        }
    )

    /**
     * This block must stay below reportLoadable and refreshNode, because Kotlin runs initializers
     * in declaration order and an earlier init would see reportLoadable still null.
     */
    init {
        // Registers this service as an observer of the inherited coordinator's actions.
        coordinator.addActionObserver(true, observer = this)
        bind(reportLoadable, true, refresher)
    }

    override val title: String = getStringWithArgs(R.string.f6)

    /**
     * Rebuilds cached violations from the "violations" entry by mapping each JSON object through
     * AlertsViolation.fromJson; a null serializedData gives no cache.
     */
    constructor(mbbVehicle: Vehicle, serializedData: JSONObject?, persistenceDelegate: PersistenceDelegate) : this(
        mbbVehicle,
        serializedData?.getLoadableResultWithDelegate("violations") { valueAsJson ->
            valueAsJson.toObjectList { AlertsViolation.fromJson(it) }.toList()
        },
        persistenceDelegate
    )

    /**
     * Ignores the action and status and always returns the valet alert pending-action error.
     */
    override suspend fun handlePendingAction(action: AlertAction, pendingStatus: PendingStatus) =
        PendingActionError.Alerts.ValetAlert

    override fun delete(completion: (Result<Unit, MBBError>) -> Unit) {
        mbbService.deleteViolations(completion = completion)
    }

    override fun isDeletable(): Boolean {
        return mbbService.isDeletingViolations()
    }

    /**
     * Stores the current violations together with reportLoadable's last update time, so the data's
     * age is kept with it.
     */
    override fun serialize(): JSONObject {
        val json = JSONObject()
        json.putListLoadableResult(
            LoadableResult(violationsBindable.value, reportLoadable.lastUpdatedBindable.value),
            "valetAlert_violations"
        )
        return json
    }

    /**
     * Refresh permission comes straight from the MBB service.
     */
    override fun isRefreshAllowed(): Boolean {
        return mbbService.isRefreshAllowed()
    }

    companion object
}
