/*
 * Wraps an upstream Long flow so that anything collecting it sees only values at or below zero.
 */
package uk.co.obtenix.mybentley.spin.ui.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CoolDownFilterFlow(
    private val flow: Flow<Long>,
) : Flow<Long> {

    override suspend fun collect(collector: FlowCollector<Long>) {
        // Each collect call wraps its own collector, so separate collectors filter independently.
        flow.collect(CoolDownFilterCollector(collector))
    }
}
