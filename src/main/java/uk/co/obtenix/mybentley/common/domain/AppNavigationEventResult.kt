/*
 * Outcome of one navigation step: discarded with a reason, continued to a next target, or
 * consumed.
 */
package uk.co.obtenix.mybentley.common.domain

sealed class AppNavigationEventResult {
    data class Discarded(val reason: String) : AppNavigationEventResult()
    data class Next(val nextEvent: AppNavigationEventTarget) : AppNavigationEventResult()
    object Consumed : AppNavigationEventResult()

    companion object {
        /**
         * A null next target means the chain has ended, so it yields Consumed.
         */
        fun create(nextEvent: AppNavigationEventTarget?): AppNavigationEventResult {
            return if (nextEvent != null) {
                Next(nextEvent)
            } else {
                Consumed
            }
        }
    }
}
