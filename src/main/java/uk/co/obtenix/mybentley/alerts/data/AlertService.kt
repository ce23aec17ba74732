/*
 * Wraps a framework alert service for one report type and turns its violation reports into
 * AlertsViolation models that carry an unread flag. Subclasses supply the report loadable.
 * refresher, loadMessageModels and observeLoadable all read it: refresher merges unread state with
 * violationsBindable and then persists, while message loading marks everything unread. Several
 * inherited interfaces declare updateRunningActions, so its override names the supertype
 * implementation it delegates to. The pending action coordinator is taken from the framework
 * service once, at construction, and the definitions are read from its report.
 */
package uk.co.obtenix.mybentley.alerts.data

import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.mutableBindableOf
import de.ixmevex.bindables.computedBindable
import java.time.Instant
import kotlinx.coroutines.flow.MutableSharedFlow
import technology.cariad.cat.mbb.alerts.AlertAction
import technology.cariad.cat.mbb.alerts.AlertService as FWAlertService
import technology.cariad.cat.mbb.alerts.AlertViolation
import technology.cariad.cat.mbb.pendingaction.PendingActionCoordinator
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import uk.co.obtenix.mybentley.alerts.data.model.AlertsViolation
import uk.co.obtenix.mybentley.common.service.data.PendingAction
import uk.co.obtenix.mybentley.common.service.mbb.data.SinglePendingActionService
import uk.co.obtenix.mybentley.common.service.mbb.data.VehicleReportRefreshableRolesAndRightsService
import uk.co.obtenix.mybentley.messages.domain.DeletableVehicleMessageModelProvider
import uk.co.obtenix.mybentley.messages.domain.VehicleMessageModel
import uk.co.obtenix.mybentley.util.PersistenceDelegate
import uk.co.obtenix.mybentley.util.loadables.LoadableResult
import uk.co.obtenix.mybentley.util.loadables.SuspendLoadable
import uk.co.obtenix.mybentley.util.loadables.reloadAsync

/**
 * FWAlertServiceType produces reports of AlertReportType, and AlertViolationType is the element
 * type of the subclass's report loadable.
 */
abstract class AlertService<
    FWAlertServiceType : FWAlertService<AlertReportType>,
    AlertReportType : JSONSerializable,
    AlertViolationType : AlertViolation
>(
    mbbService: FWAlertServiceType,
    violations: List<AlertsViolation<*>>?,
    persistenceDelegate: PersistenceDelegate,
) : VehicleReportRefreshableRolesAndRightsService<FWAlertServiceType, AlertReportType>(mbbService),
    DeletableVehicleMessageModelProvider, SinglePendingActionService<AlertAction>,
    JSONSerializable {

    // Supplies the loadable of the violations, whose current value refresher reads and which
    // loadMessageModels and observeLoadable reload.
    abstract val violationsReport: SuspendLoadable<List<AlertViolationType>, SDKError>

    override val persistenceDelegate: PersistenceDelegate = persistenceDelegate

    // The framework service under its own type.
    val alertService: FWAlertServiceType = mbbService

    // The definitions, which the framework service loads as its report.
    @Suppress("UNCHECKED_CAST")
    val definitionList: ValueBindable<AlertReportType?> = computedBindable(reportLoadable) { reportLoadable.value as AlertReportType? }

    // Evaluated once during construction, so coordinator returns the same instance for the life
    // of this service.
    override val coordinator: PendingActionCoordinator<AlertAction> = mbbService.coordinator

    override val actionsBindable: MutableBindable<List<PendingAction<AlertAction>>> =
        mutableBindableOf(emptyList())

    // With replay = 1, a collector that subscribes late still receives the most recent event.
    override val events: MutableSharedFlow<PendingAction<AlertAction>> = MutableSharedFlow(
        replay = 1
    )

    // Seeded from the constructor's violations, or empty when they are null, and later replaced
    // wholesale by refresher.
    val violationsBindable: MutableBindable<List<AlertsViolation<*>>> = mutableBindableOf(violations ?: emptyList())

    // Rebuilds the violations from the loaded report, keeping the unread state of already known ones
    val refresher: () -> Unit = {
        val oldModels = violationsBindable.value
        val newModels = violationsReport.value?.mapNotNull { violation ->
            val unread = oldModels.find {
                // Matching is by violation id. If the old list holds A as read and the report
                // holds A and B, then A stays read and B is unread. A violation absent from the
                // new report is dropped.
                it.violation.id == violation.id
            }?.isUnread ?: true
            // mapNotNull drops any violation for which create yields null. A null report value
            // produces an empty list, which then replaces the stored violations.
            AlertsViolation.create(violation, unread)
        } ?: emptyList()
        violationsBindable.value = newModels
        persist()
    }

    override fun loadMessageModels(
        completion: (List<VehicleMessageModel>) -> Unit
    ) {
        // Reloads the report instead of reading its cached value. Success and failure both call
        // completion, and failure passes an empty list.
        violationsReport.reloadAsync { result ->
            when (result) {
                is Success -> {
                    // No earlier state is consulted here, so every violation is created as unread.
                    val models = result.result?.mapNotNull { violation ->
                        AlertsViolation.create(violation, true)
                    } ?: emptyList()
                    completion(models)
                }
                is Failure -> completion(emptyList())
            }
        }
    }

    // Drops the unread flag and keeps only the framework violations, stamped with the given time.
    fun List<AlertsViolation<*>>.toLoadableResult(lastUpdated: Instant?): LoadableResult<List<AlertViolation>> {
        return LoadableResult(
            this.map { it.violation },
            lastUpdated
        )
    }

    // Hands the reload result to the handler unchanged, failures included.
    fun observeLoadable(
        resultHandler: (Result<List<AlertViolationType>, SDKError>) -> Unit
    ) {
        violationsReport.reloadAsync { result ->
            resultHandler(result)
        }
    }

    // updateRunningActions takes SinglePendingActionService's version.
    override suspend fun updateRunningActions() {
        super<SinglePendingActionService>.updateRunningActions()
    }
}
