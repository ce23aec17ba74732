/*
 * Reacts to the car Wifi joined broadcast by asking RhmiAppsManager to start up or shut down RHMI
 * apps. The receiver uses the manager's coroutine context as its own scope. Work launched from
 * onReceive therefore runs on that context, not on the broadcast thread. The background check is
 * made inside that coroutine, and nothing happens unless it passes.
 */
package technology.cariad.cat.rhmi.appkit

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse

/**
 * Use this broadcast receiver to start RHMI apps once the car Wifi is connected.
 *
 * This only works if shouldRunInBackground() is enabled.
 */
class CarWifiBroadcastReceiver: BroadcastReceiver(), CoroutineScope {
    private val appsManager = RhmiAppsManager
    /**
     * Delegates to the manager's context, so coroutines launched here run under the same context
     * as the manager's own work.
     */
    override val coroutineContext: CoroutineContext
        get() = appsManager.coroutineContext

    override fun onReceive(context: Context, intent: Intent?)
    {
        // Any other action is ignored, and so is a null intent, because the safe call makes it
        // compare unequal.
        if (intent?.action == "technology.cariad.cat.reachability.intent.action.CarWifiJoined") {
            launch {
                if (RhmiAppsManager.shouldRunInBackground(context)) {
                    LCCLog.log(
                        LogMessage(
                            "RHMIAppKit",
                            LogLevel.Debug,
                            { "onReceive(): Received car wifi joined broadcast. -> Trying to start RHMI." },
                            null,
                            correctedClassFromThisDoNotUse(),
                            Thread.currentThread().name,
                        )
                    )
                    RhmiAppsManager.startupOrShutdownAppsIfNeeded(context, false)
                }
            }
        }
    }
}
