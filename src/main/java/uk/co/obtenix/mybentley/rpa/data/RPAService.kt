/*
 * Tracks whether remote park assist can be offered for one vehicle and keeps its Bluetooth and
 * starter state current. At construction it starts two long-running collectors. One recomputes
 * `status` from the BLE service's event flow, but only while the RPA service is enabled. The other
 * follows the plugin's enabled-VIN list and creates or drops the `RPAStarter`. Each starter's
 * status stream is copied into `rpaStatusBindable`, which `rpaStatusDisplay` republishes.
 * Availability, privacy-based deactivation and device compatibility are read on demand from the
 * operation list, preferences and a bundled asset.
 */
package uk.co.obtenix.mybentley.rpa.data

import de.ixmevex.bentleyconnector.vehicles.Vehicle
import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.bindable
import de.ixmevex.bindables.computedBindable
import de.ixmevex.bindables.derivedBindable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject
import technology.cariad.cat.bleident.BLEIdent
import technology.cariad.cat.genx.Antenna
import technology.cariad.cat.genx.VehicleAntenna
import technology.cariad.cat.logger.L
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ParameterId
import technology.cariad.cat.mbb.rolesandrights.PrivacyGroup
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.observing.value
import technology.cariad.cat.remoteparkassist.plugin.RPAStarter
import technology.cariad.cat.remoteparkassist.plugin.config.RPAStarterConfiguration
import technology.cariad.cat.utility.extensions.closeQuietly
import technology.cariad.cat.utility.extensions.decodeJsonArrayList
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Success
import uk.co.obtenix.mybentley.bluetooth.BLEService
import uk.co.obtenix.mybentley.bluetooth.BluetoothService
import uk.co.obtenix.mybentley.common.data.WorkerHandler
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.common.service.data.Service
import uk.co.obtenix.mybentley.common.service.mbb.deactivationReason
import uk.co.obtenix.mybentley.common.service.rolesandrights.DeactivationReason
import uk.co.obtenix.mybentley.device.DeviceConfiguration
import uk.co.obtenix.mybentley.errorhandling.BLEIdentError
import uk.co.obtenix.mybentley.gem.testing.remoteparkassist.RPADeviceCompatibility
import uk.co.obtenix.mybentley.rpa.RPABluetoothApp
import uk.co.obtenix.mybentley.rpa.data.model.RPAConfiguration
import uk.co.obtenix.mybentley.util.loadables.loadJsonObjectFromAsset
import uk.co.obtenix.mybentley.vehicle.findService
import uk.co.obtenix.mybentley.vehicle.parseBooleanParameter
import uk.co.obtenix.mybentley.vehicle.remoteCloseWindow
import uk.co.obtenix.mybentley.vehicle.remoteParkAssist
import kotlin.coroutines.CoroutineContext

class RPAService(
  private val vehicle: Vehicle,
  private val mbbVehicle: technology.cariad.cat.mbb.Vehicle,
  val bleService: BLEService,
) : Service, BluetoothService<RPABluetoothApp> {

  override val vin: String
    get() = mbbVehicle.vin

  override val serviceId: String
    get() = "rpaVehicleService"

  override val antenna: Antenna
    get() = Antenna.OUTER

  /**
   * Depends only on the operation list containing the RPA service, not on any Bluetooth state.
   */
  override val isAvailable: Boolean
    get() = rpaService != null

  /**
   * Re-evaluated whenever `bleService.bleError` changes, so it always reflects the BLE service's
   * current error.
   */
  override val bleErrorBindable: ValueBindable<BLEIdent.Error?> = derivedBindable(bleService.bleError) {
    bleService.bleError.value
  }
  /**
   * Stays `Unknown` until the first event arrives while the service is active.
   */
  override val status: MutableBindable<BluetoothService.Status<RPABluetoothApp>> =
    bindable(BluetoothService.Status.Unknown())
  private var rpaStarterJob: Job? = null
  private var observerJob: Job? = null
  private val mutex = Mutex()
  /**
   * The order matters. The previous status collector is cancelled before the old starter is
   * closed, so a closed starter no longer feeds `rpaStatusBindable`. Assigning null drops any
   * collector and forces the status back to `Unreachable`.
   */
  var rpaStarter: RPAStarter? = null
    set(value) {
      L.logInfo { "rpaStarter: $value" }
      rpaStarterJob?.cancel()
      field?.closeQuietly()
      field = value
      if (value != null) {
        // This collection lasts until the next assignment cancels `rpaStarterJob`, so at most one
        // starter's status is copied at a time.
        rpaStarterJob = WorkerHandler.launch(Dispatchers.Default) {
          value.status.collect { status ->
            rpaStatusBindable.value = status
          }
        }
      } else {
        L.logDebug { "rpaStarter: resetting rpaStatus to Unreachable as rpaStarter is null" }
        rpaStatusBindable.value = RPAStarter.RPAStatus.Unreachable
        rpaStarterJob = null
      }
    }
  /**
   * The asset is read only on first access and the nullable result is cached after that.
   */
  private val compatibleDevicesLazy: Lazy<JSONObject?> = lazy {
    loadJsonObjectFromAsset("assets/rpacompatibledevices.json")
  }
  private val allowedDevicesLazy: Lazy<List<String>> = lazy {
    // Falls back to `DEFAULT_DEVICE_MODELS` when the asset or its decoded list is null.
    compatibleDevicesJson?.decodeJsonArrayList("androidAllowedDeviceModelNames")?.filterNotNull() ?: DEFAULT_DEVICE_MODELS
  }
  private val rpaStatusBindable: MutableBindable<RPAStarter.RPAStatus> = bindable(RPAStarter.RPAStatus.Unreachable)
  /**
   * Passes each status through unchanged; the mapping only adds a log line per change.
   */
  val rpaStatusDisplay: ValueBindable<RPAStarter.RPAStatus> = computedBindable(rpaStatusBindable) {
    rpaStatusBindable.value.let { status ->
      L.logInfo { "rpaStatus: $status for vin=$vin, canStartRPA=${status.canStartRPA}" }
      status
    }
  }
  private val allowedDeviceModels
    get() = allowedDevicesLazy.value
  private val compatibleDevicesJson
    get() = compatibleDevicesLazy.value
  /**
   * Null when the vehicle's operation list has no RPA service, which makes `isAvailable` false and
   * `deactivationReason` null.
   */
  private val rpaService: OperationList.Service?
    get() = mbbVehicle.findService(ServiceId.remoteParkAssist())

  init {
    observePairedVehicles()

    WorkerHandler.launch(Dispatchers.Default) {
      // The inner `collect` suspends this lambda, so a later plugin value is handled only after
      // the previous `remoteParkAssistState` flow completes.
      bleService.pluginState.collect { plugin ->
        if (plugin == null) {
          // A null plugin is skipped and leaves the current starter in place.
          return@collect
        }
        plugin.remoteParkAssistState.collect { rpaEnabledVins ->
          if (rpaEnabledVins.contains(vin)) {
            // Built again on every enabled-VIN emission, so it reads `isRpaParameterEnabled()` at
            // that moment.
            val keylessMigrationConfig =
              RPAStarterConfiguration(
                backgroundSceneConfig = RPAConfiguration.createBackgroundSceneConfig(vehicle = vehicle),
                isClosingWindowsSupported = isRpaParameterEnabled()
              )
            val newStarter = plugin.createStarter(
              vin = vin,
              rpaStarterConfiguration = keylessMigrationConfig
            )
            // An existing starter is kept unless the plugin returned none.
            if (newStarter == null || rpaStarter == null) {
              rpaStarter = newStarter
            } else if (newStarter !== rpaStarter) {
              newStarter.closeQuietly()
            }
          } else {
            // The VIN is no longer enabled, so the setter closes the old starter and resets the
            // status to `Unreachable`.
            rpaStarter = null
          }
        }
      }
    }
  }

  /**
   * The preference overrides detection. Only `Automatic` compares the device name with the allowed
   * list; for example, a device named "oriole" in Automatic mode yields true when it is in the
   * fallback list.
   */
  val isDeviceCompatible: Boolean
    get() = when (Preferences.Gem.forceRpaDeviceCompatibility.value) {
      RPADeviceCompatibility.Compatible -> true
      RPADeviceCompatibility.Automatic -> {
        val deviceIsCompatible = allowedDeviceModels.contains(DeviceConfiguration.getDevice())
        L.logDebug {
          "deviceIsCompatible(): Device ${DeviceConfiguration.getDevice()} is compatible? $deviceIsCompatible"
        }
        deviceIsCompatible
      }
      RPADeviceCompatibility.Incompatible -> false
    }

  /**
   * There are three outcomes. A success with a selectable antenna gives `Available` wrapping a new
   * `RPABluetoothApp`. A success where no antenna is selected gives `GenXVehicleMissing`. A
   * failure passes its error through as a `BLEIdentError`.
   */
  private fun computeStatus(): BluetoothService.Status<RPABluetoothApp> = when (val result = bleService.getVehicleResult(vin)) {
    is Success -> selectAntenna(result.result)?.let {
      BluetoothService.Status.Available(
        RPABluetoothApp(
          antenna = it,
          bleService = bleService,
          coroutineScope = this
        )
      )
    } ?: BluetoothService.Status.Error(BLEIdentError.GenXVehicleMissing)

    is Failure -> BluetoothService.Status.Error(result.error)
  }

  fun clearJobs() {
    // rpaStarterJob stays: the rpaStarter setter cancels it when it replaces the starter.
    observerJob?.cancel()
    observerJob = null
  }

  private fun observePairedVehicles() {
    // Events are ignored while the RPA service is disabled. The mutex makes clearing the app,
    // computing the status and publishing it one unit, so overlapping events cannot interleave and
    // the logged old/new pair stays consistent.
    bleService.bluetoothAppStatusUpdates.onEach {
      if (isServiceActive) {
        launch {
          mutex.withLock {
            clearApp()
            val oldStatus = status.value
            val newStatus = computeStatus()
            status.value = newStatus
            L.logInfo {
              "cryptoObserver(): RPA Bluetooth state for vehicle vin with VIN='$vin' changed from $oldStatus to $newStatus in ${this@RPAService}"
            }
          }
        }
      }
    }.launchIn(this)
  }

  /**
   * On an incompatible device this call does nothing and reports nothing.
   */
  fun startRpa() {
    if (isDeviceCompatible) {
      bleService.startScanningVicinity()
    }
  }

  fun stopRpa() {
    if (isDeviceCompatible) {
      bleService.stopScanningVicinity()
    }
  }

  override val isServiceActive: Boolean
    get() = mbbVehicle.isServiceEnabled(ServiceId.remoteParkAssist())

  /**
   * Null when there is no RPA service. Otherwise the reason is computed from the disallowed
   * privacy groups and the operation list, with the privacy check always requested.
   */
  override val deactivationReason: DeactivationReason?
    get() = rpaService
      ?.deactivationReason(disallowedPrivacyGroups, operationList, isPrivacyCheckRequired())

  /**
   * A group counts as switched off when its map value is false. For example, with {A:false,
   * B:true} the disabled list is [A]. If the service's settings are {A, C}, the result is {A}.
   */
  private val disallowedPrivacyGroups: Set<PrivacyGroup>?
    get() {
      // Privacy groups that are switched off in the operation list.
      val disabledPrivacyGroups =
        operationList?.getDisabledPrivacyGroups()?.filter { !it.value }?.keys?.toList() ?: emptyList()

      val disallowedPrivacyGroups = rpaService?.privacyGroups
        ?.filter { it in disabledPrivacyGroups }?.toSet()

      return disallowedPrivacyGroups
    }

  private val operationList: OperationList?
    get() = mbbVehicle.operationList.value()

  /**
   * The result is true unless the service has the parameter and it parses to false. A missing
   * service, missing parameter or unparsable value all default to true.
   */
  fun isRpaParameterEnabled(): Boolean {
    val mbbRemoteDriverAssistServiceId = rpaService

    return mbbRemoteDriverAssistServiceId?.findParameter(ParameterId.remoteCloseWindow())
      ?.parseBooleanParameter(default = true)
      ?: true
  }

  /**
   * Always true, so `deactivationReason` always asks for the privacy check.
   */
  override fun isPrivacyCheckRequired(): Boolean {
    return true
  }

  /**
   * The qualified `super` call picks the `BluetoothService` default implementation for antenna
   * selection.
   */
  override fun selectAntenna(genxVehicle: technology.cariad.cat.genx.Vehicle): VehicleAntenna? {
    return super<BluetoothService>.selectAntenna(genxVehicle)
  }

  /**
   * Delegates to the `BluetoothService` default; `observePairedVehicles` calls it before every
   * status recomputation.
   */
  override fun clearApp() {
    super<BluetoothService>.clearApp()
  }

  /**
   * `launchIn(this)` in `observePairedVehicles` runs on this context, so the event observer lives
   * in the scope that `Service` provides.
   */
  override val coroutineContext: CoroutineContext
    get() = super<Service>.coroutineContext

  companion object {
    /**
     * Used only when the bundled asset yields no list.
     */
    private val DEFAULT_DEVICE_MODELS: List<String> = listOf("oriole", "bluejay", "panther", "cheetah", "hiphi", "HWBLA", "HWLYA", "HWLIO", "HWCLT", "HWELE", "HWVOG", "HWELS", "r7", "a40", "a50", "a51", "a70q", "a71", "dreamlte", "dreamlteks", "dream2lte", "dream2lteks", "starlte", "starlteks", "star2lte", "star2lteks", "r5q", "beyond0", "beyond1", "beyond1q", "SC-03L", "SCV41", "beyondx", "beyondxq", "beyond2", "beyond2q", "SC-04L", "SCV42", "SC-05L", "x1s", "d1", "z3s", "greatlte", "greatlteks", "crownlte", "d1x", "d2s", "d2x", "c1s", "c2s", "GX6")
  }
}
