/*
 * Mutable builder whose receivers and targets start as empty lists and are handed unchanged to the
 * handler by build.
 */
package uk.co.obtenix.mybentley.common.domain

class AppNavigationEventHandlerDSL {
    var receivers: List<EventReceiver> = emptyList()
    var targets: List<Class<out AppNavigationEventTarget>> = emptyList()

    /**
     * Build the event handler
     * @return AppNavigationEventHandler
     */
    fun build(): AppNavigationEventHandler =
        AppNavigationEventHandler(receivers, targets)

}
