/*
 * Waits half a second, then has the shared manager stop the RHMI service.
 */
package technology.cariad.cat.rhmi.manager

import android.content.Context
import kotlinx.coroutines.delay

private suspend fun stopRhmiServiceDelayed(context: Context) {
    // Delay service stop just a bit
    delay(500L)
    RhmiManager.stopService(context)
}
