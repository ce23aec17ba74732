/*
 * Decides whether the in-car app connection runs and keeps the phone-side services and vehicle
 * data flows in step with that decision. An instance builds an availability value from the current
 * account's vehicle capabilities and, whenever its callback fires, passes that value on to
 * `availableRhmiServicesExist.value`, refreshes the connection state and starts one collector per
 * newly seen vehicle. Each collector moves route and availability changes into `LastMileService`.
 * The companion object configures `RhmiManager` and `RhmiAppsManager` once at application start.
 * It then turns the connection on or off from four stored flags.
 */
package uk.co.obtenix.mybentley.rhmi

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import de.ixmevex.bindables.observe
import de.ixmevex.bindables.computedBindable
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import technology.cariad.cat.logger.L
import technology.cariad.cat.reachability.WifiManager
import technology.cariad.cat.rhmi.appkit.RhmiAppProvider
import technology.cariad.cat.rhmi.appkit.RhmiAppsManager
import technology.cariad.cat.rhmi.manager.RhmiManager
import technology.cariad.cat.rhmi.service.OEM
import technology.cariad.cat.rhmi.service.vehicledata.Vehicle
import technology.cariad.cat.rhmi.service.vehicledata.VehicleDataRegistry
import technology.cariad.cat.utility.coroutines.WorkerScope
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.BentleyApplication
import uk.co.obtenix.mybentley.BuildConfig
import uk.co.obtenix.mybentley.MainActivity
import uk.co.obtenix.mybentley.common.data.WorkerHandler
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.login.useraccount.UserAccount
import uk.co.obtenix.mybentley.navigation.lastmile.data.LastMileService
import uk.co.obtenix.mybentley.observables.childBindable
import uk.co.obtenix.mybentley.rhmi.apps.MyDestinationsApp
import uk.co.obtenix.mybentley.rhmi.apps.WebRadioApp
import uk.co.obtenix.mybentley.util.kotlin.debounce
import uk.co.obtenix.mybentley.util.kotlin.toCoordinate
import uk.co.obtenix.mybentley.util.kotlin.toNavigationCoordinate
import uk.co.obtenix.mybentley.util.kotlin.toResolvedAddress
import uk.co.obtenix.mybentley.util.permissions.Permissions

class RHMIAppManager(private val loginManager: LoginManager) : CoroutineScope {
    /**
     * Child coroutines run under a `SupervisorJob`, so one vehicle's collector failing does not
     * cancel the collectors of the other vehicles.
     */
    val job = SupervisorJob()
    override val coroutineContext: CoroutineContext = job + Dispatchers.Default

    private val rhmiAvailability = computedBindable(
        loginManager.currentAccountBindable.childBindable { (it as UserAccount?)?.vehicleManager?.vehicleCapabilities }
    ) {
        // The availability value is computed only from the backend being enabled and the user not
        // being restricted; the vehicle capabilities bindable is only the first argument to
        // `computedBindable`.
        loginManager.isBackendEnabled() && !loginManager.isRestrictedUser()
    }

    /**
     * Holds every VIN that already has a collector, so `observeNewVehicles` never launches a
     * second collector for the same vehicle. Entries are never removed, so a VIN stays here for
     * the life of this instance.
     */
    private val observedVins: MutableList<String> = mutableListOf()

    /**
     * The callback is wrapped in `debounce` under the key "rhmiAvailability". It reads the value,
     * hands it to the preference, refreshes the state from the application context and finally
     * picks up any new vehicles.
     */
    private val rhmiAppsChangedCallback: () -> Unit = {
        debounce("rhmiAvailability") {
            val available = rhmiAvailability.value
            L.logDebug { "updateRhmiAvailability(): RHMI Availability changed: $available" }
            Preferences.availableRhmiServicesExist.value = available

            @SuppressLint("StaticFieldLeak")
            val context = ApplicationContextProvider.applicationContext
            refreshRhmiState(context)

            observeNewVehicles()
        }
    }

    init {
        // The callback is registered once per instance, at construction.
        rhmiAvailability.observe(true, null, rhmiAppsChangedCallback)
    }

    private fun observeRHMIDataState(
        scope: CoroutineScope,
        rhmiDataService: RHMIDataService,
        vin: String
    ) {
        // Launched in this manager's own scope on `Dispatchers.Default`, so cancelling `job` stops
        // every vehicle collector.
        scope.launch {
            rhmiDataService.sharedStateFlow.collect { rhmiDataServiceState ->
                when (rhmiDataServiceState) {
                    is RHMIDataService.RHMIDataState.OnVehicleLocationChanged -> {}

                    is RHMIDataService.RHMIDataState.OnRouteChanged -> {
                        // When the guidance or its final destination is null, no destination is set and
                        // the previous one is left unchanged.
                        val destination = rhmiDataServiceState.vehicleDataNavigationGuidance?.finalDestination

                        if (destination != null) {
                            LastMileService.setDestination(
                                LastMileService.Destination(
                                    coordinate = destination.location.toNavigationCoordinate(),
                                    address = destination.toResolvedAddress(),
                                    vin = vin
                                )
                            )
                        }
                    }

                    is RHMIDataService.RHMIDataState.OnVehicleAvailableChanged -> {
                        // Availability events use the last stored guidance rather than the event's
                        // own, so a destination known before the vehicle connected is still passed
                        // on.
                        val destination = rhmiDataService.lastGuidance?.finalDestination

                        if (destination != null) {
                            LastMileService.setDestination(
                                LastMileService.Destination(
                                    coordinate = destination.location.toNavigationCoordinate(),
                                    address = destination.toResolvedAddress(),
                                    vin = vin
                                )
                            )
                        }

                        // Runs even when there is no destination. The location is null until one
                        // has been stored.
                        LastMileService.onVehicleAvailabilityChanged(
                            rhmiDataServiceState.isAvailable,
                            rhmiDataService.lastLocation?.toCoordinate()
                        )
                    }
                }
            }
        }
    }

    /**
     * Does nothing when there is no current account, no vehicle manager or no vehicles.
     */
    private fun observeNewVehicles() {
        loginManager.currentUserAccount?.vehicleManager?.vehicles?.forEach {
            if (observedVins.contains(it.vin))
                return@forEach

            observedVins.add(it.vin)
            observeRHMIDataState(this, it.rhmiDataService, it.vin)
        }
    }

    companion object {
        /**
         * Evaluated once, when the companion is first used, so later changes to the preference do
         * not change the name. With app info shown, dashes are removed from the version name, so
         * "a-b" becomes "ab", and the result is put in a bracketed prefix with the build type in
         * front of the model.
         */
        val deviceName = if (BentleyApplication.isAppInfoHidden()) {
            Build.MODEL
        } else {
            if (Preferences.Gem.showAppInfoInDeviceName.value) {
                "[MB " + BuildConfig.VERSION_NAME.replace("-", "") + " ${BuildConfig.BUILD_TYPE}] ${Build.MODEL}"
            } else {
                Build.MODEL
            }
        }

        /**
         * Each call returns new app instances. `MyDestinationsApp` is always first and is included
         * even when the destination manager is null; the web radio app is added only when it is
         * not excluded.
         */
        fun getRhmiApps(): List<RhmiAppProvider> {
            val webRadioApp = if (!BentleyApplication.isWebRadioExcluded()) WebRadioApp() else null
            return listOfNotNull(
                MyDestinationsApp(
                    LoginManager.currentUserAccount?.navigationContext?.myDestinationManager
                ),
                webRadioApp
            )
        }

        @SuppressLint("VisibleForTests")
        suspend fun onMainActivityCreated(activity: MainActivity) {
            // `false` is passed to the same stop flag that `isRhmiEnabled` reads, and this happens
            // before the refresh that reads it.
            Preferences.rhmiTemporarilyStoppedByUser.value = false
            refreshRhmiState(activity)
        }

        @SuppressLint("VisibleForTests")
        suspend fun refreshRhmiState(context: Context) {
            // The same result goes to both the WiFi manager and the apps manager. `reloadAvailableApps` is reached
            // only when that result is true.
            val isEnabled = isRhmiEnabled()
            // Wifi tracking adds and removes lifecycle observers, which only the main thread may do.
            withContext(Dispatchers.Main) { WifiManager.setWifiTrackingEnabled(context, isEnabled) }
            RhmiAppsManager.setEnabled(context, isEnabled)

            if (!isEnabled)
                return

            RhmiAppsManager.reloadAvailableApps()
        }

        @SuppressLint("VisibleForTests")
        suspend fun onApplicationStarted(context: Context) {
            // The constants are set up before the first refresh in application start.
            setupRhmiConstants()
            refreshRhmiState(context)
        }

        private suspend fun setupRhmiConstants() {
            @SuppressLint("StaticFieldLeak")
            val applicationContext = ApplicationContextProvider.applicationContext

            RhmiManager.setForegroundNotificationProvider { 372347185 to RHMINotificationHelper.createForegroundNotification() }
            RhmiManager.oem = OEM.BENTLEY
            RhmiManager.flags = 1
            RhmiManager.carModel = deviceName
            // Each `registerOn…` call below launches another collector in `WorkerHandler`, so this
            // function has to run only once per process.
            RhmiManager.setConnectionTimeout(true, 3, TimeUnit.MINUTES)

            RhmiAppsManager.setShouldAlwaysRunInForeground(
                applicationContext,
                true,
            )

            // The callback computes the hint on `WorkerScope`. For example, with a supported SDK
            // and `isUnrestricted` false, the hint is shown and `setShouldRunInBackground` receives false.
            Permissions.powerSettings.observe(true) {
                WorkerScope.launch {
                    val showsConnectionHint =
                        BackgroundConnectionHintNotification.isSdkSupported() && !Permissions.powerSettings.isUnrestricted

                    RhmiAppsManager.setShouldRunInBackground(
                        applicationContext,
                        !showsConnectionHint,
                    )
                }
            }

            RhmiManager.vehicleDataRegistry.registerOnVehicleAvailability()
            RhmiManager.vehicleDataRegistry.registerOnLocationChanged()
            RhmiManager.vehicleDataRegistry.registerOnGuidanceChanged()

            getRhmiApps().forEach { RhmiAppsManager.registerAppProvider(it) }
        }

        @SuppressLint("VisibleForTests")
        suspend fun stopRhmi(context: Context) {
            // Unlike `refreshRhmiState`, this passes false to both managers directly and does not
            // consult `isRhmiEnabled`.
            Preferences.rhmiTemporarilyStoppedByUser.value = true

            // On the main thread, as in `refreshRhmiState`: the receiver calls this on a worker.
            withContext(Dispatchers.Main) { WifiManager.setWifiTrackingEnabled(context, false) }
            RhmiAppsManager.setEnabled(context, false)
        }

        private fun VehicleDataRegistry.registerOnVehicleAvailability() {
            // Both cases look up the app's vehicle for the emitted vehicle. When no match is
            // found, the event is dropped.
            availabilityFlow.onEach { vehicleAvailability ->
                val vehicle = vehicleAvailability.vehicle
                when (vehicleAvailability) {
                    is VehicleDataRegistry.VehicleAvailability.Available -> {
                        val vehicleWrapper = vehicle.vehicle

                        vehicleWrapper?.rhmiDataService?.onVehicleAvailable()
                    }

                    is VehicleDataRegistry.VehicleAvailability.Unavailable -> {
                        val vehicleWrapper = vehicle.vehicle

                        vehicleWrapper?.rhmiDataService?.onVehicleUnavailable()
                    }
                }
            }.launchIn(WorkerHandler)
        }

        private fun VehicleDataRegistry.registerOnLocationChanged() {
            // A location whose vehicle has no match is ignored.
            locationFlow.onEach { vehicleLocation ->
                val vehicle = vehicleLocation.vehicle.vehicle

                vehicle?.rhmiDataService?.updateLastVehicleLocation(vehicleLocation.location)
            }.launchIn(WorkerHandler)
        }

        private fun VehicleDataRegistry.registerOnGuidanceChanged() {
            // A guidance update whose vehicle has no match is ignored.
            guidanceFlow.onEach { vehicleGuidance ->
                val vehicle = vehicleGuidance.vehicle.vehicle

                vehicle?.rhmiDataService?.updateNavigationData(vehicleGuidance.guidance)
            }.launchIn(WorkerHandler)
        }

        fun isRhmiEnabled(): Boolean {
            val preferences = Preferences

            val isRhmiEnabledByUser = preferences.rhmiServicesEnabled.value
            val doesServiceExistInAccount = preferences.availableRhmiServicesExist.value
            val rhmiNotStoppedByUser = !preferences.rhmiTemporarilyStoppedByUser.value
            val isDisabledChecks = Preferences.Gem.disableRhmiAvailabilityChecks.value

            // The checks override flag alone enables the connection. Otherwise all three flags
            // must hold: for example, enabled by the user and present in the account but stopped
            // by the user gives false.
            val isRhmiEnabled = isDisabledChecks ||
                    (rhmiNotStoppedByUser && doesServiceExistInAccount && isRhmiEnabledByUser)

            L.logDebug {
                "isRhmiEnabled(): RHMI enabled: $isRhmiEnabled " +
                        "disableAvailabilityChecks: $isDisabledChecks " +
                        "rhmiNotStoppedByUser: $rhmiNotStoppedByUser " +
                        "rhmiEnabledByUser: $isRhmiEnabledByUser, " +
                        "serviceExistsInAccount: $doesServiceExistInAccount"
            }

            return isRhmiEnabled
        }
    }
}

// Falls back to the account's first vehicle only while the availability checks are disabled.
val Vehicle.vehicle: uk.co.obtenix.mybentley.vehicle.Vehicle?
    get() {
        val trackedVehicles = LoginManager.currentUserAccount?.vehicleManager?.vehicles

        return trackedVehicles?.firstOrNull { it.vin == vin }
            ?: trackedVehicles?.firstOrNull().takeIf {
                Preferences.Gem.disableRhmiAvailabilityChecks.value
            }
    }
