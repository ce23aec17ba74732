/*
 * Merges several capability result flows into one flow that emits the newest car-captured
 * timestamp found among their current results.
 */
package technology.cariad.cat.connectedvehicle

import java.time.OffsetDateTime
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import technology.cariad.cat.observing.LoadableResult

internal class CapabilitiesCombinedFlow(
    private val flows: Array<Flow<LoadableResult<DataWithCarCapturedTimestamp>?>>
): Flow<OffsetDateTime?> {
    /**
     * Combine emits only after every flow has emitted once, then again on each change. Null
     * results and results with no value are skipped, so if none carries a timestamp the flow emits
     * null. For example, timestamps 10:00 and 10:05 give 10:05.
     */
    override suspend fun collect(
        collector: FlowCollector<OffsetDateTime?>
    ) = combine(*flows) { results: Array<LoadableResult<DataWithCarCapturedTimestamp>?> ->
        // Only map the timestamps of results that carry data
        results
            .mapNotNull { it }
            .mapNotNull { it.value?.capturedAt }
            .maxOrNull() // Return the newest of the timestamps
    }.collect(collector)
}
