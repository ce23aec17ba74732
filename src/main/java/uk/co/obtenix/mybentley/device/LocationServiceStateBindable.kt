/*
 * Reports whether location is supported, enabled or disabled as a ServiceState, computed by
 * queryServiceState, which is passed to the base class as its value source. The onActive override
 * registers one receiver for location provider changes on the application context, and the
 * onInactive override unregisters it. Each matching broadcast makes the receiver call recompute()
 * on the enclosing instance. The checks themselves live in isLocationSupported and
 * isLocationEnabled.
 */
package uk.co.obtenix.mybentley.device

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.os.Build
import de.ixmevex.bindables.DefaultGetValueBindable
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.ApplicationContextProvider

class LocationServiceStateBindable : DefaultGetValueBindable<ServiceState>(::queryServiceState) {

    companion object {

        /**
         * Support is tested first, so a device with neither GPS nor network provider reports
         * NotSupported and never reaches the enabled check.
         */
        private fun queryServiceState(): ServiceState {
            val applicationContext = ApplicationContextProvider.applicationContext
            return when {
                !isLocationSupported(applicationContext) -> ServiceState.NotSupported
                isLocationEnabled(applicationContext) -> ServiceState.Enabled
                else -> ServiceState.Disabled
            }
        }
    }

    private fun unregisterFailureMessage() = "onInactive(): Trying to unregister not registered " +
        "'LocationServiceBroadcastReceiver'"

    private fun stateChangedMessage() = "onReceive(): Location Providers changed"

    private val appContext: Context
        get() = ApplicationContextProvider.applicationContext
    private val receiver = LocationServiceBroadcastReceiver()

    override fun onActive() {
        super.onActive()
        // From API 33 the three-argument overload with an explicit export flag is used; older
        // releases only have the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(
                receiver,
                IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION),
                Context.RECEIVER_EXPORTED,
            )
        } else {
            appContext.registerReceiver(receiver, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))
        }
    }

    override fun onInactive() {
        // unregisterReceiver throws IllegalArgumentException for an unregistered receiver, so an
        // onInactive without a prior onActive is only logged and super.onInactive() still runs.
        try {
            appContext.unregisterReceiver(receiver)
        } catch (iae: IllegalArgumentException) {
            L.logWarn { unregisterFailureMessage() }
        }
        super.onInactive()
    }

    inner class LocationServiceBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Null intents and other actions are ignored.
            if (intent?.action == LocationManager.PROVIDERS_CHANGED_ACTION) {
                L.logVerbose { stateChangedMessage() }
                recompute()
            }
        }
    }
}
