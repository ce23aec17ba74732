/*
 * Handles one emitted Wi-Fi connection by stopping RhmiManager when the device has left Wi-Fi
 * entirely or has joined a network that CarWifiManager does not treat as a car Wi-Fi or access
 * point.
 */
package technology.cariad.cat.rhmi.manager

import android.content.Context
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.reachability.CarWifiManager
import technology.cariad.cat.reachability.WifiManager

internal suspend fun RhmiManager.collectConnectedWifi(
  wifi: WifiManager.Wifi?,
  applicationContext: Context
) {
  // When the connected network is a car Wi-Fi or access point, nothing happens here, so this path
  // never starts anything.
  if (wifi != null) {
    // Neither a car Wi-Fi nor an access point
    if (!CarWifiManager.getInstance(applicationContext).isCarWifiOrAccessPointEnabled(wifi)) {
      LCCLog.log(
        LogMessage(
          "RHMIService",
          LogLevel.Debug,
          { "wifiCollectJob: Connected to none car wifi or access point ($wifi) -> Stopping if started." },
          null,
          RhmiManager.correctedClassFromThisDoNotUse(),
          Thread.currentThread().name
        )
      )
      RhmiManager.stop(applicationContext)
    }
  } else {
    LCCLog.log(
      LogMessage(
        "RHMIService",
        LogLevel.Debug,
        { "wifiCollectJob: Disconnected from wi-fi -> Stopping if started." },
        null,
        RhmiManager.correctedClassFromThisDoNotUse(),
        Thread.currentThread().name
      )
    )
    RhmiManager.stop(applicationContext)
  }
}
