/*
 * ActionsDelegate keeps a capability's list of vehicle actions in actionsState, which is written
 * through actionsSetter. An observer re-publishes every change to a notifier, to actionsFlow and
 * to the onActionsUpdated hook. updateActions rebuilds the list from pending requests: it
 * converts, filters, sorts by timestamp and merges with the current actions so that finished
 * statuses are not rolled back. It then hands the result to splitByFilter together with the
 * acknowledged set. tryUpdateActionStatus changes the status of a single action matched by
 * vehicleRequestId. Subclasses customise the delegate through filterAction, toVehicleAction and
 * onActionsUpdated.
 */
package technology.cariad.cat.connectedvehicle

import java.util.LinkedHashSet
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.connectedvehicle.vehicleaction.Acknowledged
import technology.cariad.cat.connectedvehicle.vehicleaction.PendingRequest
import technology.cariad.cat.connectedvehicle.vehicleaction.VehicleAction
import technology.cariad.cat.connectedvehicle.vehicleaction.isInProgressState
import technology.cariad.cat.connectedvehicle.vehicleaction.splitByFilter
import technology.cariad.cat.connectedvehicle.vehicleaction.toVehicleActions
import technology.cariad.cat.loggerinterface.Logger
import technology.cariad.cat.observing.ObservableValue
import technology.cariad.cat.observing.createNotifier
import technology.cariad.cat.observing.createSetter
import technology.cariad.cat.observing.observe
import technology.cariad.cat.rcc.common.log.TAG
import technology.cariad.cat.utility.coroutines.WorkerScope

interface VehicleCapabilityWithActions<Id : Capability.Identifier> :
    VehicleCapability<Id> {

    val actionsDelegate: ActionsDelegate

    /**
     * capabilityIds is passed on to toVehicleActions in updateActions.
     */
    open class ActionsDelegate(
        private val remainingActionsCount: Vehicle.RemainingActionsCount,
        private val reloadActionStatus: (refreshRequired: Boolean) -> Unit,
        open vararg val capabilityIds: Capability.Identifier
    ) {
        // Local actions list
        private val mutableActionsFlow: MutableStateFlow<List<VehicleAction>> =
            MutableStateFlow(emptyList())

        /**
         * This is only set inside onActionsChanged, so it trails actionsState until the observer
         * has run on WorkerScope.
         */
        val actionsFlow: StateFlow<List<VehicleAction>> = mutableActionsFlow.asStateFlow()

        private val actionsSetter = createSetter(emptyList<VehicleAction>())
        /**
         * The lambda reads actionsState when it is called, so it can be declared before
         * actionsState.
         */
        internal val actionsChangedNotifier = createNotifier { actionsState.getValue() }
        val actionsState: ObservableValue<List<VehicleAction>>
            get() = actionsSetter.getObservableValue()

        /**
         * Runs for each new actions value, in this order: notify, update the flow, then call the
         * subclass hook.
         */
        private val onActionsChanged: (List<VehicleAction>) -> Unit = { actions ->
            Logger.debug(TAG) { "vehicleActionsObserver: new actions $actions" }
            actionsChangedNotifier.notifyChanged()

            mutableActionsFlow.value = actions
            onActionsUpdated()
        }

        /**
         * Starts empty; the LinkedHashSet keeps insertion order.
         */
        private val acknowledgedSetter = createSetter(Acknowledged(LinkedHashSet()))
        val acknowledgedState: ObservableValue<Acknowledged>
            get() = acknowledgedSetter.getObservableValue()
        /**
         * Writes go through acknowledgedSetter, so observers of acknowledgedState see every
         * assignment.
         */
        var acknowledged: Acknowledged
            get() = acknowledgedState.getValue()
            set(value) {
                acknowledgedSetter.setValue(value)
            }

        /**
         * This must come after the property initialisers, because onActionsChanged has to be set
         * before the observer can call it. Reactions run on WorkerScope, not on the
         * writer's thread.
         */
        init {
            actionsState.observe(
                notifyScope = WorkerScope
            ) { onActionsChanged(it) }
        }

        /**
         * Puts back the acknowledged actions a vehicle persisted, so they stay hidden after a
         * restart.
         */
        fun restoreAcknowledged(acknowledged: Acknowledged) {
            this.acknowledged = acknowledged
        }

        /**
         * By default every action is kept.
         */
        open fun filterAction(vehicleAction: VehicleAction): Boolean {
            return true
        }

        /**
         * By default no conversion is offered; subclasses map their own pending requests.
         */
        open fun toVehicleAction(pendingRequest: PendingRequest): Any? {
            return null
        }

        /**
         * Runs after each change to the actions list; does nothing by default.
         */
        open fun onActionsUpdated() {
        }

        /**
         * Returns true only when an action with this id exists and its status actually changed.
         * Blank ids, unknown ids and unchanged statuses all return false.
         */
        internal fun tryUpdateActionStatus(
            vehicleRequestId: String,
            newStatus: VehicleAction.Status
        ): Boolean {
            // ignore an empty/default vehicleRequestId
            if (vehicleRequestId.isBlank()) {
                Logger.info(TAG) {
                    "tryUpdateActionStatus: skipped empty/default vcf request identifier"
                }
                return false
            }

            // Only the first action with this id is considered.
            val matchedAction = actionsState.getValue().firstOrNull {
                it.vehicleRequestId == vehicleRequestId
            }

            if (matchedAction != null) {
                if (matchedAction.status != newStatus) {
                    Logger.info(TAG) {
                        "tryUpdateActionStatus: matched a push and pending action with id $vehicleRequestId"
                    }

                    val updatedAction = matchedAction.copy(status = newStatus)
                    // minus drops the first equal element and plus appends at the end, so the
                    // updated action moves to the back. For example, [A, B, C] with A updated
                    // becomes [B, C, A'].
                    actionsSetter.setValue(
                        actionsState.getValue()
                            .minus(matchedAction)
                            .plus(updatedAction)
                    )

                    return true
                } else {
                    Logger.info(TAG) {
                        "tryUpdateActionStatus: matched a push but action is already fresh " +
                            "$vehicleRequestId"
                    }
                    return false
                }
            } else {
                Logger.info(TAG) {
                    "tryUpdateActionStatus: did not match any pending action for " +
                        "$vehicleRequestId"
                }
            }

            return false
        }

        /**
         * The new list is built from the pending requests alone, so current actions missing from
         * pendingRequests do not survive the rebuild.
         */
        open fun updateActions(requiresDataRefresh: Boolean, pendingRequests: List<PendingRequest>) {
            pendingRequests
                .toVehicleActions(
                    capabilityIds = capabilityIds,
                    requiresRefresh = requiresDataRefresh,
                ) {
                    toVehicleAction(it)
                }
                .filter {
                    filterAction(it)
                }
                .sortedBy { it.timestamp }
                .map {
                    // Matching uses bffRequestId against the current state. If the existing action
                    // is no longer in progress but the incoming one is, the existing action is
                    // kept. A null status on either side makes the condition false, so the
                    // incoming action is used.
                    val matchingAction = actionsState.getValue()
                        .find { act -> act.bffRequestId == it.bffRequestId }

                    // Don't overwrite a status that is no longer in progress with
                    // an in-progress status for the same action.
                    if (matchingAction != null &&
                        matchingAction.status?.isInProgressState() == false &&
                        it.status?.isInProgressState() == true
                    ) {
                        Logger.info(TAG) {
                            "updateActions(): ignoring the outdated action from BFF with status " +
                                "${it.status}, keeping the existing one with " +
                                "status ${matchingAction.status}"
                        }
                        matchingAction
                    } else {
                        it
                    }
                }
                .also { newActions ->
                    acknowledged = Acknowledged(
                        actionsSetter.splitByFilter(
                            value = newActions,
                            filter = acknowledged.getInternalActions()
                        ).filterNotNull().toSet()
                    )
                }
        }
    }
}
