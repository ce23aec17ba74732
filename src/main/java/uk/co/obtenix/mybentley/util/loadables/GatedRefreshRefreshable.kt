/*
 * Puts GatedRefreshable's gates in front of an existing RefreshableWithDate: once the inherited
 * refresh2 lets a trigger through, doRefresh hands the trigger to the wrapped object's own
 * refresh2, and staleness is judged from the wrapped object's lastUpdated.
 */
package uk.co.obtenix.mybentley.util.loadables

import java.time.Instant
import uk.co.obtenix.mybentley.util.refresh.RefreshTask

class GatedRefreshRefreshable(
    debugDescription: String,
    private val refreshable: RefreshableWithDate,
    override val refreshTask: RefreshTask,
    stalenessTimeout: StalenessTimeout,
    importantFor: AffectedVehicle,
    condition: ((RefreshTrigger) -> ConditionResult)
) : GatedRefreshable(debugDescription, stalenessTimeout, importantFor, condition) {

    /**
     * Overrides the default of this, so the wrapped refreshable is the child reported in the
     * compound result.
     */
    override fun getRefreshable(): Refreshable = refreshable

    override suspend fun doRefresh(refreshTrigger: RefreshTrigger): RefreshResult {
        return refreshable.refresh2(refreshTrigger)
    }

    override val lastUpdated: Instant?
        get() = refreshable.lastUpdated
}
