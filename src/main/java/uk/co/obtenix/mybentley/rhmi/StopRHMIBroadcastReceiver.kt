/*
 * Handles a broadcast by checking that both its action and its application-id extra match this
 * app, then calls RHMIAppManager.stopRhmi in a new coroutine, so onReceive returns without waiting
 * for the stop to finish.
 */
package uk.co.obtenix.mybentley.rhmi

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import technology.cariad.cat.logger.L

class StopRHMIBroadcastReceiver : BroadcastReceiver()
{
    companion object Companion

    override fun onReceive(context: Context, intent: Intent)
    {
        val action = intent.action
        val applicationId = intent.getStringExtra("INTENT_EXTRA_APPLICATION_ID")

        // Only handle stop requests addressed to this application.
        if ("uk.co.obtenix.mybentley.rhmi.stop_background" == action && "uk.co.obtenix.mybentley" == applicationId)
        {
            L.logInfo { "onReceive(): Stopping RHMI due to user request" }

            // The Default dispatcher keeps the stop work off the main thread that runs onReceive.
            val coroutineScope = CoroutineScope(Dispatchers.Default)

            coroutineScope.launch {
                RHMIAppManager.stopRhmi(context)
            }
        }
    }
}
