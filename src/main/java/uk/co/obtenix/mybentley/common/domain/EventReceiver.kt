package uk.co.obtenix.mybentley.common.domain

/**
 * Suspending consumer of events that can also post new events to the queues.
 */
interface EventReceiver {
    suspend fun receiveEvent(event: Event): Boolean

    fun handleEvent(event: Event) {
        AppEventQueues.performEvent(event)
    }
}
