/*
 * Decides whether a refresh should actually run and records what happened. refresh2 sets the
 * shared refreshState to Refreshing, evaluates three gates (the caller's condition, staleness and
 * vehicle relevance), and then either records a Skipped result or calls the subclass's doRefresh
 * and records its result. In both cases the outcome is wrapped as the only child of a compound
 * result, and that child is getRefreshable(), which subclasses may override to expose a wrapped
 * refreshable. Subclasses supply doRefresh and lastUpdated, and the staleness check reads
 * lastUpdated.
 */
package uk.co.obtenix.mybentley.util.loadables

import de.ixmevex.bindables.MutableBindable
import java.time.Instant
import technology.cariad.cat.utility.measurement.TimeUnit
import uk.co.obtenix.mybentley.util.kotlin.nowOffsetDateTime
import uk.co.obtenix.mybentley.util.kotlin.epochMilli
import de.ixmevex.bindables.mutableBindableOf
import uk.co.obtenix.mybentley.util.refresh.LastRefreshState
import uk.co.obtenix.mybentley.util.refresh.RefreshTreeNode
import uk.co.obtenix.mybentley.util.refresh.toLastRefreshState

abstract class GatedRefreshable(
    private val debugDescription: String,
    private val stalenessTimeout: StalenessTimeout,
    private val importantFor: AffectedVehicle,
    private val condition: ((RefreshTrigger) -> ConditionResult)
) : TaskedRefreshable, RefreshableWithDate, RefreshTreeNode {
    /**
     * A gated refreshable is a leaf of the refresh tree, so it is its own node.
     */
    override val refreshNode: RefreshTreeNode
        get() = this

    /**
     * Backing store for refreshBindable. It starts as NotRefreshed, and on every refresh2 call it
     * moves through Refreshing to the recorded outcome.
     */
    private val refreshState: MutableBindable<LastRefreshState> = mutableBindableOf(LastRefreshState.NotRefreshed)

    /**
     * Staleness only holds back automatic and background triggers; user-initiated and forced
     * triggers always pass this gate.
     */
    private val stalenessCondition: (RefreshTrigger) -> ConditionResult = { refreshTrigger ->
        when (refreshTrigger) {
            RefreshTrigger.Automatic,
            RefreshTrigger.BackgroundFetch ->
                if (isStale) ConditionResult.Refresh
                else ConditionResult.Skip("StalenessTimeout not reached yet")
            is RefreshTrigger.UserInitiatedForVehicle,
            RefreshTrigger.UserInitiated,
            RefreshTrigger.Forced -> ConditionResult.Refresh
        }
    }

    /**
     * Only a vehicle-specific user trigger is checked against importantFor; every other trigger
     * passes this gate.
     */
    private val vehicleCondition: (RefreshTrigger) -> ConditionResult = { refreshTrigger ->
        when (refreshTrigger) {
            is RefreshTrigger.UserInitiatedForVehicle -> checkVehicleTrigger(refreshTrigger)
            RefreshTrigger.Automatic,
            RefreshTrigger.BackgroundFetch,
            RefreshTrigger.UserInitiated,
            RefreshTrigger.Forced -> ConditionResult.Refresh
        }
    }

    override suspend fun refresh2(refreshTrigger: RefreshTrigger): RefreshResult {
        val startTime = System.currentTimeMillis()
        refreshBindable.value = LastRefreshState.Refreshing
        // All three gates are evaluated first and then checked in order, so the reported skip
        // reason comes from the first gate that skips: the caller's condition, then staleness,
        // then vehicle.
        val conditionResult = condition(refreshTrigger)
        val stalenessResult = stalenessCondition(refreshTrigger)
        val vehicleResult = vehicleCondition(refreshTrigger)
        when {
            conditionResult is ConditionResult.Skip -> return skipRefresh(conditionResult, startTime)
            stalenessResult is ConditionResult.Skip -> return skipRefresh(stalenessResult, startTime)
            vehicleResult is ConditionResult.Skip -> return skipRefresh(vehicleResult, startTime)
            else -> {
                val refreshResult = doRefresh(refreshTrigger)
                refreshBindable.value = refreshResult.toLastRefreshState(startTime)
                return wrapInResult(getRefreshable(), refreshResult)
            }
        }
    }

    abstract suspend fun doRefresh(refreshTrigger: RefreshTrigger): RefreshResult

    abstract override val lastUpdated: Instant?

    private fun checkVehicleTrigger(refreshTrigger: RefreshTrigger.UserInitiatedForVehicle): ConditionResult {
        val importantFor = importantFor
        // Example: importantFor Vin("A") with a trigger for vin "B" yields Skip. All always
        // refreshes for such triggers, and None never does.
        return when (importantFor) {
            AffectedVehicle.All -> ConditionResult.Refresh
            AffectedVehicle.None -> ConditionResult.Skip("Not important for any vehicle")
            is AffectedVehicle.Vin -> if (importantFor.vin == refreshTrigger.vin) {
                ConditionResult.Refresh
            } else {
                ConditionResult.Skip("Not important for vehicle (vin='${refreshTrigger.vin}')")
            }
        }
    }

    private fun wrapInResult(refreshable: Refreshable, refreshResult: RefreshResult): RefreshResult {
        return  RefreshResult.fromChildResults(
            "GatedRefreshable",
            listOf(
                CompoundRefreshable.ChildResult(
                    refreshable,
                    refreshResult
                )
            )
        )
    }

    private fun skipRefresh(conditionResult: ConditionResult.Skip, startTime: Long): RefreshResult {
        val refreshResult = RefreshResult.Skipped(conditionResult.reason)
        refreshBindable.value = refreshResult.toLastRefreshState(startTime)
        return wrapInResult(getRefreshable(), refreshResult)
    }

    override val refreshBindable: MutableBindable<LastRefreshState>
        get() = refreshState

    protected open fun getRefreshable(): Refreshable = this

    protected val isStale: Boolean
        get() {
            val millis = stalenessTimeout.valueIn(TimeUnit.MILLISECOND)
            return if (millis != null) {
                // A missing lastUpdated counts as epoch 0, so any positive timeout finds it stale.
                // Example: with a timeout of 300000 ms and a last update 200000 ms before
                // nowOffsetDateTime, 200000 > 300000 is false, so the data is not stale.
                val timeSinceLastUpdateMillis = nowOffsetDateTime.epochMilli - (lastUpdated?.toEpochMilli() ?: 0L)
                timeSinceLastUpdateMillis > millis
            } else {
                // if this is our first update, we always want to update
                lastUpdated == null
            }
        }

    override fun toString(): String = "GatedRefreshable ($description)"
    override val description: String
        get() = debugDescription
}
