/*
 * Holds receivers and targets; observeLifecycle binds each receiver to the owner, so all are
 * unregistered when it is destroyed.
 */
package uk.co.obtenix.mybentley.common.domain

import androidx.lifecycle.LifecycleOwner

class AppNavigationEventHandler(
    val receivers: List<EventReceiver>,
    val targets: List<Class<out AppNavigationEventTarget>>,
) {
    fun observeLifecycle(lifecycleOwner: LifecycleOwner) {
        receivers.forEach { AppEventQueues.bindEventReceiver(lifecycleOwner, it) }
    }
}
