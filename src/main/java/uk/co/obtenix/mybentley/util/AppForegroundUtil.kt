/*
 * Holds one process-wide flag for whether the app is in the foreground, starting as false, and
 * exposes it read-only as a StateFlow. Writers call setAppIsInForeground, and collectors of
 * foregroundFlow see each change. StateFlow skips equal values, so repeating the current state
 * emits nothing.
 */
package uk.co.obtenix.mybentley.util

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import technology.cariad.cat.logger.L

/**
 * Utilities specific to handling app foreground / background state changes.
 */
object AppForegroundUtil {

    /**
     * Store app is in foreground state.
     */
    private val foregroundState = MutableStateFlow<Boolean>(false)

    /**
     * Provide flow of [foregroundState].
     */
    val foregroundFlow = foregroundState.asStateFlow()

    /**
     * Set the app is in foreground state.
     *
     * @param isAppInForeground [Boolean]: `true` if the app is in the foreground, `false` otherwise.
     */
    fun setAppIsInForeground(isAppInForeground: Boolean) {

        L.logDebug { "setAppIsInForeground(): App is in foreground = $isAppInForeground" }

        // The debug line above records every call, but an unchanged state skips the lock and the
        // write.
        if (foregroundState.value != isAppInForeground) {

            synchronized(this) {

                foregroundState.value = isAppInForeground
            }
        }
    }
}
