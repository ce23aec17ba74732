/*
 * Exposes the app's battery-optimization exemption as a bindable value, Restricted or
 * Unrestricted, which currentBatteryUsage supplies as the getter given to DefaultGetValueBindable.
 * While active, the bindable collects PermissionManager.permissionUpdates on a Default-dispatcher
 * coroutine and calls recompute() for each update. onInactive cancels that coroutine, so activation
 * and deactivation are expected to come in pairs.
 */
package uk.co.obtenix.mybentley.util

import android.content.Context
import android.os.PowerManager
import de.ixmevex.bindables.DefaultGetValueBindable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.util.permissions.PermissionManager

class PowerSettingsBindable: DefaultGetValueBindable<PowerSettingsBindable.BatteryUsage>({ currentBatteryUsage() }) {

    sealed class BatteryUsage {

        /** Battery usage is restricted */
        data object Restricted: BatteryUsage()

        /** Battery usage is unrestricted */
        data object Unrestricted: BatteryUsage()
    }

    // Set in onActive and cancelled in onInactive. It is null before the first activation.
    private var permissionJob: Job? = null

    override fun onActive() {
        super.onActive()

        permissionJob = CoroutineScope(Dispatchers.Default).launch {
            PermissionManager.permissionUpdates().collect {
                recompute()
            }
        }
    }

    override fun onInactive() {
        // Cancelling before super.onInactive stops permission updates from calling recompute() once
        // the bindable is inactive.
        permissionJob?.cancel()

        super.onInactive()
    }

    /** Returns true if [value] is [BatteryUsage.Restricted] */
    val isRestricted
        get() = value == BatteryUsage.Restricted

    /** Returns true if [value] is [BatteryUsage.Unrestricted] */
    val isUnrestricted
        get() = value == BatteryUsage.Unrestricted

    companion object {

        private fun currentBatteryUsage(): BatteryUsage {
            return if (isBatteryOptimizationIgnored()) {
                BatteryUsage.Unrestricted
            } else {
                BatteryUsage.Restricted
            }
        }

        /**
         * A missing power service, or one that is not a PowerManager, gives false, which
         * currentBatteryUsage reports as Restricted.
         */
        fun isBatteryOptimizationIgnored(): Boolean {
            val powerManager = ApplicationContextProvider.applicationContext
                .getSystemService(Context.POWER_SERVICE) as? PowerManager

            if (powerManager != null) {
                return powerManager.isIgnoringBatteryOptimizations(
                    ApplicationContextProvider.applicationContext.packageName
                )
            }

            return false
        }
    }

}
