/*
 * Turns refresh tree components into concrete nodes and builds the kinds of node the tree is made
 * of. Builder functions wrap an MBB service, a dated refreshable, a loadable or a suspend loadable
 * in a gated node, or gather children into a compound node. Each node gets a condition that is
 * given the refresh trigger and returns a ConditionResult. Delegates are resolved by following
 * their refreshNode links until a real node is found. Finished refreshes map to a
 * LastRefreshState, and a success carries the elapsed time.
 */
package uk.co.obtenix.mybentley.util.refresh

import kotlinx.coroutines.CoroutineScope

import technology.cariad.cat.mbb.ServiceWithReport

import uk.co.obtenix.mybentley.common.service.mbb.data.MBBServiceRefreshable
import uk.co.obtenix.mybentley.util.loadables.AffectedVehicle
import uk.co.obtenix.mybentley.util.loadables.CompoundRefreshResult
import uk.co.obtenix.mybentley.util.loadables.CompoundRefreshable
import uk.co.obtenix.mybentley.util.loadables.ConditionResult
import uk.co.obtenix.mybentley.util.loadables.GatedLoadableRefreshable
import uk.co.obtenix.mybentley.util.loadables.GatedRefreshRefreshable
import uk.co.obtenix.mybentley.util.loadables.GatedSuspendLoadableRefreshable
import uk.co.obtenix.mybentley.util.loadables.LoadableWithResult
import uk.co.obtenix.mybentley.util.loadables.RefreshResult
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger
import uk.co.obtenix.mybentley.util.loadables.RefreshableWithDate
import uk.co.obtenix.mybentley.util.loadables.StalenessTimeout
import uk.co.obtenix.mybentley.util.loadables.SuspendLoadable

/**
 * Resolves a component to the node that actually refreshes. A component that is neither a node nor
 * a delegate chain ending in one throws IllegalStateException.
 */
val RefreshTreeComponent.asRefreshTreeNode: RefreshTreeNode
    get() {
        return when (this) {
            is RefreshTreeNodeDelegate -> {
                // Follow the delegate chain until a component that is no delegate is reached
                var delegate: Any = this
                // Each pass replaces the current value with its refreshNode, so a chain from
                // delegate A to delegate B to a node ends at that node. The loop stops at the
                // first value that is not a delegate.
                while (true) {
                    if (delegate is RefreshTreeNodeDelegate) {
                        delegate = delegate.refreshNode
                        continue
                    }
                    else break
                }
                (delegate as? RefreshTreeNode) ?: error("Got unknown refresh tree component ${this::class.java.simpleName}")
            }
            is RefreshTreeNode -> this
            else -> error("Got unknown refresh tree component ${this::class.java.simpleName}")
        }
    }

/**
 * Only a success records a duration: the start time in epoch milliseconds is subtracted from the
 * current time. A start of 1000 and a finish at 1250 gives Succeeded(250). A compound result is
 * kept whole.
 */
fun RefreshResult.toLastRefreshState(refreshStartDate: Long): LastRefreshState {
    return when (this) {
        is CompoundRefreshResult -> LastRefreshState.CompoundResult(this)
        is RefreshResult.Success -> LastRefreshState.Succeeded(System.currentTimeMillis() - refreshStartDate)
        is RefreshResult.Skipped -> LastRefreshState.Skipped(this.reason)
        is RefreshResult.Fail -> LastRefreshState.Failed(this.error())
        // Any other result (for example one combined from child results) is read from its state.
        else -> when (state()) {
            RefreshResult.State.SUCCESS -> LastRefreshState.Succeeded(System.currentTimeMillis() - refreshStartDate)
            RefreshResult.State.SKIPPED -> LastRefreshState.Skipped(description())
            RefreshResult.State.FAILED -> LastRefreshState.Failed(error())
        }
    }
}

fun createMbbServiceNode(
    debugDescription: String,
    mbbService: ServiceWithReport<*>,
    stalenessTimeout: StalenessTimeout,
    refreshTask: RefreshTask,
    affectedVehicle: AffectedVehicle,
    refreshCondition: (RefreshTrigger) -> ConditionResult = ::service
): RefreshTreeNode {
    // The same refreshTask is given both to the service wrapper and to the gated node built around
    // it.
    val refreshable = MBBServiceRefreshable<ServiceWithReport<*>>(mbbService, refreshTask)
    return GatedRefreshRefreshable(
        debugDescription,
        refreshable,
        refreshTask,
        stalenessTimeout,
        affectedVehicle,
        refreshCondition,
    )
}

/**
 * The children are passed as a lambda rather than a list, so they are not built here.
 */
fun createCompoundNode(
    debugDescription: String,
    executionPolicy: CompoundRefreshable.ExecutionPolicy = CompoundRefreshable.ExecutionPolicy.PARALLEL,
    refreshCondition: (RefreshTrigger) -> ConditionResult = ::parallel,
    children: () -> List<RefreshTreeComponent>,
): RefreshTreeNode = GetCompoundRefreshNode(
    debugDescription,
    executionPolicy,
    refreshCondition,
    children
)

/**
 * Null components are dropped, so compoundNode("x", PARALLEL, a, null, b) has children a and b.
 * Its condition always asks for a refresh. The vararg follows a defaulted parameter, so components
 * passed by position need executionPolicy given before them.
 */
fun compoundNode(
    debugDescription: String,
    executionPolicy: CompoundRefreshable.ExecutionPolicy = CompoundRefreshable.ExecutionPolicy.PARALLEL,
    vararg refreshTreeComponent: RefreshTreeComponent?,
): RefreshTreeNode {
    return DefaultCompoundRefreshNode(
        debugDescription,
        executionPolicy,
        ::compound,
        *refreshTreeComponent.filterNotNull().toTypedArray()
    )
}

/**
 * Works like compoundNode, except that the caller supplies the refresh condition and must give the
 * execution policy.
 */
fun compoundNodeWithCondition(
    debugDescription: String,
    executionPolicy: CompoundRefreshable.ExecutionPolicy,
    refreshCondition: (RefreshTrigger) -> ConditionResult,
    vararg refreshTreeComponent: RefreshTreeComponent?,
): RefreshTreeNode {
    return DefaultCompoundRefreshNode(
        debugDescription,
        executionPolicy,
        refreshCondition,
        *refreshTreeComponent.filterNotNull().toTypedArray()
    )
}


fun createDatedRefreshNode(
    debugDescription: String,
    refreshable: RefreshableWithDate,
    stalenessTimeout: StalenessTimeout,
    refreshTask: RefreshTask,
    affectedVehicle: AffectedVehicle,
    refreshCondition: (RefreshTrigger) -> ConditionResult = ::plain,
): RefreshTreeNode =
    GatedRefreshRefreshable(debugDescription, refreshable, refreshTask, stalenessTimeout, affectedVehicle, refreshCondition)

/**
 * The receiving coroutine scope is handed to the gated node along with the loadable.
 */
fun CoroutineScope.createSuspendLoadableNode(
    suspendLoadable: SuspendLoadable<*, *>,
    stalenessTimeout: StalenessTimeout,
    refreshTask: RefreshTask,
    affectedVehicle: AffectedVehicle,
    refreshCondition: (RefreshTrigger) -> ConditionResult = ::suspend,
): RefreshTreeNode =
    GatedSuspendLoadableRefreshable(suspendLoadable, this, stalenessTimeout, refreshTask, affectedVehicle, refreshCondition)

fun createLoadableNode(
    loadable: LoadableWithResult<*, *>,
    stalenessTimeout: StalenessTimeout,
    refreshTask: RefreshTask,
    affectedVehicle: AffectedVehicle,
    refreshCondition: (RefreshTrigger) -> ConditionResult = ::loadableCondition,
): RefreshTreeNode = GatedLoadableRefreshable(loadable, stalenessTimeout, refreshTask, affectedVehicle, refreshCondition)

/**
 * These are the default conditions. Each ignores its trigger and returns Refresh, so a default
 * condition never holds a refresh back.
 */
private fun compound(it: RefreshTrigger): ConditionResult = ConditionResult.Refresh
private fun parallel(it: RefreshTrigger): ConditionResult.Refresh = ConditionResult.Refresh
private fun loadableCondition(it: RefreshTrigger): ConditionResult.Refresh = ConditionResult.Refresh
private fun suspend(it: RefreshTrigger): ConditionResult.Refresh = ConditionResult.Refresh
private fun plain(it: RefreshTrigger): ConditionResult.Refresh = ConditionResult.Refresh
private fun service(it: RefreshTrigger): ConditionResult.Refresh = ConditionResult.Refresh
