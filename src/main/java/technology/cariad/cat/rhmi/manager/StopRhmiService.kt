/*
 * Logs the stop request, then stops RhmiService through an explicit intent that names that class.
 */
package technology.cariad.cat.rhmi.manager

import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.rhmi.service.RhmiService

private fun CoroutineScope.stopRhmiService(context: Context) {
    val logMessage = LogMessage(
        "RHMIService",
        LogLevel.Info,
        { "stopService(): Stopping RHMI service..." },
        null,
        correctedClassFromThisDoNotUse(),
        Thread.currentThread().name
    )
    LCCLog.log(logMessage)

    // No extras are needed, because stopService finds the running service by its component alone.
    val intent = Intent(context, RhmiService::class.java)
    context.stopService(intent)
}
