/*
 * Handles one emitted access point state by stopping RhmiManager once the access point is reported
 * as disabled.
 */
package technology.cariad.cat.rhmi.manager

import android.content.Context
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.reachability.WifiManager

internal suspend fun RhmiManager.collectAccessPointState(
  state: WifiManager.AccessPointState,
  applicationContext: Context
) {
  // Only DISABLED acts; every other state returns without logging or stopping, so a running
  // session is left as it is.
  if (state == WifiManager.AccessPointState.DISABLED) {
    LCCLog.log(
      LogMessage(
        "RHMIService",
        LogLevel.Debug,
        { "accessPointCollectJob: Stopping if started." },
        null,
        RhmiManager.correctedClassFromThisDoNotUse(),
        Thread.currentThread().name
      )
    )
    RhmiManager.stop(applicationContext)
  }
}
