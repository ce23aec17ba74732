/*
 * Passes a downstream Long collector only the values at or below zero and silently drops every
 * positive value.
 */
package uk.co.obtenix.mybentley.spin.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards only values that are less than or equal to zero.
 */
class CoolDownFilterCollector(
    private val collector: FlowCollector<Long>,
) : FlowCollector<Long> {

    override suspend fun emit(value: Long) {
        // Zero is inclusive, so a value of exactly 0 still reaches the downstream collector.
        if (value <= 0L) {
            collector.emit(value)
        }
    }
}
