/*
 * Extension functions that attach and detach provider-status observers on a LocationManager and
 * manage one shared broadcast receiver on the application context. The first registration creates
 * and registers the receiver, and removing the last observer unregisters it through
 * unregisterReceiver.
 */
@file:JvmName("LocationManagerKt")

package technology.cariad.cat.locationkit

import android.content.Context
import android.content.IntentFilter
import kotlinx.coroutines.CoroutineScope

/**
 * Registers [observer] to get location provider status changes, registering the broadcast
 * receiver if there is none yet.
 *
 * @param context used to register the broadcast receiver.
 * @param notifyCurrentState notify the new observer of the current state right away instead of
 * waiting for the broadcast receiver to call [LocationManager.notifyProviderChanged].
 * @param notifyScope optionally pass [CoroutineScope] to notify [observer] inside that scope.
 * @param observer callback to get provider status updates.
 */
fun LocationManager.registerObserver(
    context: Context,
    notifyCurrentState: Boolean = false,
    notifyScope: CoroutineScope? = null,
    observer: (Boolean, Boolean, Boolean) -> Unit
) {
    // There is only one receiver per manager, and it listens for both provider-change actions. A
    // registration failure is ignored but the receiver stays assigned, so later calls do not try
    // again.
    if (receiver == null) {
        receiver = LocationBroadcastReceiver(
            this
        ).also {
            val intentFilter = IntentFilter(android.location.LocationManager.PROVIDERS_CHANGED_ACTION)
            intentFilter.addAction("android.intent.action.PROVIDER_CHANGED")
            try {
                context.applicationContext.registerReceiver(
                    it,
                    intentFilter
                )
            } catch (e: Exception) {
                // registration failures are ignored
            }
        }
    }
    locationObservers.addObserver(notifyScope, observer)
    if (notifyCurrentState) {
        // This reports the current states to just this observer, synchronously on the caller's
        // thread, even if notifyScope was given.
        notifyProviderChanged(context, null, observer)
    }
}

/**
 * Removes [observer]; when no observers remain, the broadcast receiver is unregistered.
 *
 * @param context used to unregister the broadcast receiver.
 * @param observer the observer to remove.
 */
fun LocationManager.unregisterObserver(
    context: Context,
    observer: (Boolean, Boolean, Boolean) -> Unit
) {
    locationObservers.removeObserver(observer)
    // Once the count reaches zero the receiver is removed, and registering an observer later
    // creates a new one.
    if (locationObservers.countObservers() == 0) {
        unregisterReceiver(context)
    }
}
