/*
 * Handles one emitted car Wi-Fi value. Losing the car Wi-Fi stops RhmiManager, while a new car
 * Wi-Fi stops any current session and then restarts with that Wi-Fi. The restart is skipped when
 * isEnabled() is false. On Android S and later it is also skipped when battery optimization
 * applies to the package and the app is not in the foreground.
 */
package technology.cariad.cat.rhmi.manager

import android.content.Context
import android.os.Build
import android.os.PowerManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.lcclog.logWarn
import technology.cariad.cat.reachability.CarWifi

internal suspend fun RhmiManager.collectConnectedCarWifi(wifi: CarWifi?, applicationContext: Context) {
  if (wifi == null) {
    LCCLog.log(
      LogMessage(
        "RHMIService",
        LogLevel.Debug,
        { "carWifiCollectJob: Car Wi-Fi became unavailable -> Stopping if started." },
        null,
        RhmiManager.correctedClassFromThisDoNotUse(),
        Thread.currentThread().name
      )
    )
    RhmiManager.stop(applicationContext)
  } else {
    // Stop runs before every check below, so a new car Wi-Fi value always ends the previous
    // session even when no restart follows.
    RhmiManager.stop(applicationContext)

    if (!enabled) {
      return
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      val powerManager = applicationContext.getSystemService(Context.POWER_SERVICE)
        as? PowerManager
      // Comparing with false means that a missing PowerManager (the failed cast gives null) or an
      // exempted package skips the background check and goes on to start.
      if (powerManager?.isIgnoringBatteryOptimizations(applicationContext.packageName) == false) {
        // Any lifecycle state other than RESUMED, such as STARTED or CREATED, counts as
        // background.
        val isBackgroundMode = withContext(Dispatchers.Main) {
          ProcessLifecycleOwner.get().lifecycle.currentState != Lifecycle.State.RESUMED
        }
        if (isBackgroundMode) {
          // Starting is not possible from the background while battery optimization is enabled.
          RhmiManager.logWarn("RHMIService", null) {
            "carWifiCollectJob: !! Connected to Car Wi-Fi ($wifi) with the app in the background on a device with 'Android S' or above (${Build.VERSION.SDK_INT}) with enabled 'Battery Optimization'. -> Unable to start !!"
          }
          return
        }
      }
    }

    LCCLog.log(
      LogMessage(
        "RHMIService",
        LogLevel.Debug,
        { "carWifiCollectJob: Connected to Car Wi-Fi ($wifi) -> Starting if not started." },
        null,
        RhmiManager.correctedClassFromThisDoNotUse(),
        Thread.currentThread().name
      )
    )
    RhmiManager.startWithCarWifi(
      context = applicationContext,
      carWifi = wifi
    )
  }
}
