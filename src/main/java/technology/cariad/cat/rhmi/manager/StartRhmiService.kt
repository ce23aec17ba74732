/*
 * Logs the start, then launches RhmiService as a foreground service and passes the car Wi-Fi type
 * in the intent.
 */
package technology.cariad.cat.rhmi.manager

import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.reachability.CarWifiType
import technology.cariad.cat.rhmi.service.RhmiService

private fun CoroutineScope.startRhmiService(context: Context, carWifiType: CarWifiType) {
    val logMessage = LogMessage(
        "RHMIService",
        LogLevel.Info,
        { "startService(): Starting RHMI service..." },
        null,
        correctedClassFromThisDoNotUse(),
        Thread.currentThread().name
    )
    LCCLog.log(logMessage)

    val intent = Intent(context, RhmiService::class.java)
    // Only the enum constant's name travels in the "carWifiType" extra, as a String.
    intent.putExtra("carWifiType", carWifiType.name)
    // Android expects a service started this way to call startForeground shortly after it starts.
    context.startForegroundService(intent)
}
