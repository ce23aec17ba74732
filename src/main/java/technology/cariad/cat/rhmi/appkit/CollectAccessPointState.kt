/*
 * Turns services on or off through RhmiAppsManager.setServicesEnabled when the access point state
 * is ENABLED or DISABLED, and logs before each call. Unlike the Wifi state handler, it maps only
 * these two values. Services stay as they are for any other state.
 */
package technology.cariad.cat.rhmi.appkit

import android.content.Context
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.reachability.WifiManager

internal suspend fun collectAccessPointState(context: Context, state: WifiManager.AccessPointState) {
    // Any state other than ENABLED or DISABLED falls to the empty branch. No call is made, and the
    // previous services setting stays in effect.
    when (state) {
        WifiManager.AccessPointState.ENABLED -> {
            LCCLog.log(
                LogMessage(
                    "RHMIAppKit",
                    LogLevel.Debug,
                    { "accessPointStateCollectJob(): Enabling services if disabled." },
                    null,
                    RhmiAppsManager.correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name,
                )
            )
            RhmiAppsManager.setServicesEnabled(context, true)
        }
        WifiManager.AccessPointState.DISABLED -> {
            LCCLog.log(
                LogMessage(
                    "RHMIAppKit",
                    LogLevel.Debug,
                    { "accessPointStateCollectJob(): Disabling services if enabled." },
                    null,
                    RhmiAppsManager.correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name,
                )
            )
            RhmiAppsManager.setServicesEnabled(context, false)
        }
        else -> {}
    }
}
