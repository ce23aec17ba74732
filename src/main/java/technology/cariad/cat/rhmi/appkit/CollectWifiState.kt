/*
 * Turns a Wifi state into an on or off flag, logs which way it goes, and passes the flag to
 * RhmiAppsManager.setServicesEnabled. The function suspends, so it must be called from a
 * coroutine.
 */
package technology.cariad.cat.rhmi.appkit

import android.content.Context
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.reachability.WifiManager

internal suspend fun collectWifiState(context: Context, state: WifiManager.WifiState) {
    // Only ENABLED yields true. Every other WifiState value yields false and turns services off.
    val enabled = when (state) {
        WifiManager.WifiState.ENABLED -> {
            LCCLog.log(
                LogMessage(
                    "RHMIAppKit",
                    LogLevel.Debug,
                    { "wifiStateCollectJob(): Enabling services if disabled." },
                    null,
                    RhmiAppsManager.correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name,
                )
            )
            true
        }
        else -> {
            LCCLog.log(
                LogMessage(
                    "RHMIAppKit",
                    LogLevel.Debug,
                    { "wifiStateCollectJob(): Disabling services if enabled." },
                    null,
                    RhmiAppsManager.correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name,
                )
            )
            false
        }
    }
    // Runs for every state received, even when the flag has not changed. The log text says
    // services change only if they differ from the flag.
    RhmiAppsManager.setServicesEnabled(context, enabled)
}
