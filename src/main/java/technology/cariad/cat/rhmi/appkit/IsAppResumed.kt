package technology.cariad.cat.rhmi.appkit

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner

/**
 * Returns `true` when the app is in foreground, `false` otherwise.
 */
internal fun isAppResumed() =
    ProcessLifecycleOwner.get().lifecycle.currentState == Lifecycle.State.RESUMED
