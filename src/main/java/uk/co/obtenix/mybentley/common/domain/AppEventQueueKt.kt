/*
 * Registers an event receiver with the app event queues for as long as a lifecycle owner lives,
 * and unregisters it once the owner reaches DESTROYED.
 */
package uk.co.obtenix.mybentley.common.domain

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import uk.co.obtenix.mybentley.util.kotlin.SpecificLifecycleStateObserver

internal fun AppEventQueues.bindEventReceiver(
    lifecycleOwner: LifecycleOwner,
    eventReceiver: EventReceiver
) {
    lifecycleOwner.lifecycle.addObserver(
        SpecificLifecycleStateObserver(Lifecycle.State.DESTROYED) {
            unregisterEventReceiver(eventReceiver)
        }
    )
    registerEventReceiver(eventReceiver)
}
