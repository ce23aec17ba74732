/*
 * Wraps the vehicle's MBB speed alert service as an app alert service whose report is the list of
 * speed alert violations. Violations come from a previous result or from serialized JSON, and a
 * service loadable fetches them from MBB while the service is enabled. A parallel refresh tree
 * keeps the definitions and the violations fresh, each under its own condition. The init block
 * registers a pending-action observer and ties the report loadable to the refresher.
 */
package uk.co.obtenix.mybentley.alerts.speed.data

import de.ixmevex.bindables.observe
import org.json.JSONArray
import org.json.JSONObject
import technology.cariad.cat.mbb.alerts.AlertAction
import technology.cariad.cat.mbb.alerts.SpeedAlertDefinitionList
import technology.cariad.cat.mbb.alerts.SpeedAlertViolation
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.pendingaction.PendingStatus
import technology.cariad.cat.mbb.pendingaction.addActionObserver
import technology.cariad.cat.mbb.service
import technology.cariad.cat.mbb.rolesandrights.ParameterId
import technology.cariad.cat.utility.completion.awaitResult
import technology.cariad.cat.utility.extensions.toObjectList
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.result.getErrorOrNull
import technology.cariad.cat.utility.result.map
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alerts.data.AlertService
import uk.co.obtenix.mybentley.alerts.data.model.AlertsViolation
import uk.co.obtenix.mybentley.common.service.mbb.data.MBBPendingAction
import uk.co.obtenix.mybentley.errorhandling.PendingActionError
import uk.co.obtenix.mybentley.util.PersistenceDelegate
import uk.co.obtenix.mybentley.util.kotlin.getAppString
import uk.co.obtenix.mybentley.util.loadables.AffectedVehicle
import uk.co.obtenix.mybentley.util.loadables.CompoundRefreshable
import uk.co.obtenix.mybentley.util.loadables.ConditionResult
import uk.co.obtenix.mybentley.util.loadables.LoadableResult
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger
import uk.co.obtenix.mybentley.util.loadables.StalenessTimeout
import uk.co.obtenix.mybentley.util.loadables.SuspendLoadable
import uk.co.obtenix.mybentley.util.loadables.createServiceLoadable
import uk.co.obtenix.mybentley.util.loadables.putListLoadableResult
import uk.co.obtenix.mybentley.util.refresh.RefreshTask
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeNode
import uk.co.obtenix.mybentley.util.refresh.compoundNodeWithCondition
import uk.co.obtenix.mybentley.util.refresh.createMbbServiceNode
import uk.co.obtenix.mybentley.util.refresh.createSuspendLoadableNode
import technology.cariad.cat.mbb.Vehicle as MBBVehicle
import technology.cariad.cat.mbb.alerts.SpeedAlertService as MBBSpeedAlertService

class SpeedAlertService(
    mbbVehicle: MBBVehicle,
    violations: LoadableResult<List<AlertsViolation<*>>>?,
    persistenceDelegate: PersistenceDelegate
) : AlertService<MBBSpeedAlertService, SpeedAlertDefinitionList, SpeedAlertViolation>(
    mbbVehicle.speedAlertService,
    violations?.value,
    persistenceDelegate
) {
    companion object {
        /**
         * Turns each JSON object in the array into an alerts violation, keeping the array order.
         */
        private fun parseViolations(valueAsJson: JSONArray): List<AlertsViolation<*>> =
            valueAsJson.toObjectList { AlertsViolation.deserializeSpeed(it) }.filterNotNull()

        /**
         * Reload is allowed only when the MBB service reports it can get violations; the trigger
         * does not change the outcome.
         */
        private fun reloadCondition(service: SpeedAlertService, it: RefreshTrigger) = ConditionResult.forCondition(
            skipReason = "Reload violations is not allowed",
            condition = service.alertService.canGetViolations()
        )

        /**
         * The violations loadable is enabled exactly when the service itself is enabled.
         */
        private fun isViolationsLoaded(service: SpeedAlertService) = service.isEnabled
    }

    /**
     * With null data the violations start as null; otherwise the "speedAlert_violations" entry is
     * parsed into a loadable result.
     */
    constructor(mbbVehicle: MBBVehicle, serializedData: JSONObject?, persistenceDelegate: PersistenceDelegate) :
            this(
                mbbVehicle,
                serializedData?.optJSONObject("speedAlert_violations")?.let {
                    LoadableResult.fromJsonArray(it) { array -> parseViolations(array) }
                } as LoadableResult<List<AlertsViolation<*>>>?,
                persistenceDelegate
            )

    val alertKey = "speedalert"
    
    /**
     * Reads the active profile count parameter and falls back to 2 when the service, parameter or
     * value is missing.
     */
    val minLevel: Int get() {
        return alertService.service
            ?.findParameter(ParameterId.activeProfileCount)?.value?.toInt()
            ?: 2
    }

    /**
     * Reads the profile count parameter and falls back to 5 when it is unavailable.
     */
    val maxLevel: Int get() {
        return alertService.service
            ?.findParameter(ParameterId.profileCount)?.value?.toInt()
            ?: 5
    }

    /**
     * True only when both levels are at least 2. With no parameters, the defaults 2 and 5 give
     * true; a profile count of 1 gives false.
     */
    val hasAlertCapability: Boolean get() {
        return maxLevel >= 2 && minLevel >= 2
    }

    /**
     * Seeds the loadable with the passed-in violations and their last-update time. Each load
     * suspends until MBB getViolations calls its completion, with null passed as its first
     * argument.
     */
    private val violationsLoadable = createServiceLoadable(
        debugDescription = "SpeedAlert violations",
        initialLoadableResult = violations?.let { it.value?.toLoadableResult(it.lastUpdated) },
        persistenceDelegate = persistenceDelegate,
        rolesAndRightsServiceEnabled = { isViolationsLoaded(this) },
        mbbVehicle = mbbVehicle
    ) {
        @Suppress("UNCHECKED_CAST")
        awaitResult<Any?, MBBError> { completion -> alertService.getViolations(null, resultHandler = completion) }
            .map { it as List<SpeedAlertViolation>? ?: emptyList() }
    }

    /**
     * Once refreshCondition() holds, both children refresh in parallel. Definitions go stale after
     * one hour and are tied to no vehicle. Violations go stale after five minutes, are tied to
     * this VIN and also need reloadCondition. This property must stay below violationsLoadable,
     * because it reads violationsReport, which returns that property.
     */
    private val refreshTree: RefreshTreeNode = compoundNodeWithCondition(
        "SpeedAlert Service",
        CompoundRefreshable.ExecutionPolicy.PARALLEL,
        refreshCondition(),
        createMbbServiceNode(
            "Definitions",
            alertService,
            StalenessTimeout.ONE_HOUR,
            RefreshTask.SpeedAlert(AffectedVehicle.None),
            AffectedVehicle.None
        ),
        createSuspendLoadableNode(
            violationsReport,
            StalenessTimeout.FIVE_MINUTES,
            RefreshTask.SpeedAlert(AffectedVehicle.Vin(mbbVehicle.vin)),
            AffectedVehicle.Vin(mbbVehicle.vin),
            { reloadCondition(this, it) }
        )
    )

    /**
     * Runs after the properties above are initialized, because violationsReport depends on
     * violationsLoadable.
     */
    init {
        coordinator.addActionObserver(
            true,
            observer = this
        )
        violationsReport.observe(notify = true, callback = refresher)
    }

    private val title = getAppString(R.string.stringResLowerE6)

    override val refreshNode get() = refreshTree
    
    override val violationsReport: SuspendLoadable<List<SpeedAlertViolation>, SDKError>
        get() = violationsLoadable

    /**
     * Deletion goes straight to the MBB service; the caller gets its error, or null, as from the
     * other alert services.
     */
    override fun delete(completion: (Any?) -> Unit) =
        alertService.deleteViolations { completion(it.getErrorOrNull()) }

    /**
     * Every action and status maps to the same speed alert error.
     */
    override suspend fun handleFailedAction(
        action: MBBPendingAction,
        pendingStatus: PendingStatus
    ): PendingActionError =
        PendingActionError.Alerts.SpeedAlert

    override fun isDeletable() = alertService.canDeleteViolations()

    override fun getDisplayName() = title

    /**
     * Writes the current violations and the report loadable's last-update time under the
     * "speedAlert_violations" key.
     */
    override fun serialize(): JSONObject {
        val json = JSONObject()
        json.putListLoadableResult(
            LoadableResult(violationsBindable.value, violationsReport.lastUpdatedBindable.value),
            "speedAlert_violations"
        )
        return json
    }

    override val isRefreshAllowed get() =
        alertService.canLoadReport()
}
