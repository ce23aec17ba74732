package uk.co.obtenix.mybentley.common.domain

/**
 * The default handleEvent forwards any event straight to the app event queues.
 */
interface EventHandler {
    fun handleEvent(event: Event) {
        AppEventQueues.performEvent(event)
    }
}
