/*
 * Tracks the one connected vehicle and turns RHMI service callbacks into Kotlin flows. An attached
 * RhmiService reports through the private delegate, which drives the lifecycle. A secured
 * connection requests the info packet, and the connected callback builds a Vehicle from it and
 * picks a data provider. The available-values message stores keys, subscribes, starts polling and
 * announces availability, while disconnection tears this state down. Data messages go to the
 * cached provider, whose callbacks emit location, heading and guidance tagged with their vehicle.
 */
package technology.cariad.cat.rhmi.service.vehicledata

import java.lang.ref.WeakReference
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.lcclog.logWarn
import technology.cariad.cat.rhmi.manager.RhmiManager
import technology.cariad.cat.rhmi.service.RhmiService
import technology.cariad.cat.rhmi.util.toMap

class VehicleDataRegistry {
    /**
     * Location and heading may carry null values, while guidance values are never null.
     */
    data class VehicleLocation(val vehicle: Vehicle, val location: VehicleDataNavigationLocation?)
    data class VehicleHeading(val vehicle: Vehicle, val heading: VehicleDataNavigationHeading?)
    data class VehicleGuidance(val vehicle: Vehicle, val guidance: VehicleDataNavigationGuidance)

    /**
     * Available is emitted at once for vehicles without a provider, or after accepted available
     * values; Unavailable is emitted by disconnectVehicle.
     */
    interface VehicleAvailability {
        val vehicle: Vehicle

        data class Available(override val vehicle: Vehicle) : VehicleAvailability
        data class Unavailable(override val vehicle: Vehicle) : VehicleAvailability
    }

    /**
     * Passed unchanged as the retry count to RhmiService.subscribe.
     */
    private val retryLimit = 5
    private var _vehicle: Vehicle? = null
    private var _provider: CachedVehicleDataProvider? = null
    /**
     * Stays null until a sendAvailableValues message arrives, and while null both key sets below
     * are empty.
     */
    private var _availableKeys: List<String>? = null

    /**
     * Set by startPolling and cancelled and cleared by stopPolling.
     */
    private var pollingTimer: Timer? = null

    /**
     * Held weakly, so once the service is collected, polling ticks and subscription requests do
     * nothing.
     */
    private var serviceReference: WeakReference<RhmiService>? = null

    /**
     * With replay 1 and DROP_OLDEST, tryEmit never fails: a new value replaces the old one, and
     * late collectors get the latest.
     */
    private val _availabilityFlow =
        MutableSharedFlow<VehicleAvailability>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val availabilityFlow: SharedFlow<VehicleAvailability>
        get() = _availabilityFlow.asSharedFlow()

    private val _locationFlow =
        MutableSharedFlow<VehicleLocation>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val locationFlow: SharedFlow<VehicleLocation>
        get() = _locationFlow.asSharedFlow()

    private val headingFlow =
        MutableSharedFlow<VehicleHeading>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    private val _guidanceFlow =
        MutableSharedFlow<VehicleGuidance>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val guidanceFlow: SharedFlow<VehicleGuidance>
        get() = _guidanceFlow.asSharedFlow()


    /// The current vehicle property
    val vehicle: Vehicle?
        get() = _vehicle

    /// If a vehicle instance is currently held by this object.
    val hasVehicle: Boolean
        get() = _vehicle != null

    /**
     * Null for vehicles without a provider, before any connection and after a non-web-apps
     * disconnect.
     */
    val provider: CachedVehicleDataProvider?
        get() = _provider

    val availableKeys: List<String>?
        get() = _availableKeys

    /**
     * Null means no vehicle; it is set before _vehicle in connectVehicle and cleared after it in
     * disconnectVehicle.
     */
    private val _vehicleState = MutableStateFlow<Vehicle?>(null)
    val vehicleState: StateFlow<Vehicle?>
        get() = _vehicleState.asStateFlow()

    /**
     * The previous service's delegate is removed first, so only the newest attached service
     * reports into this registry.
     */
    @Synchronized
    fun attachService(rhmiService: RhmiService) {
        serviceReference?.get()?.let {
            it.setDelegate(null)
        }
        serviceReference?.clear()

        rhmiService.setDelegate(serviceDelegate)

        serviceReference = WeakReference(rhmiService)
    }

    /**
     * The given service always loses its delegate, but the stored reference is dropped only when
     * it points to that same service.
     */
    @Synchronized
    fun detachService(rhmiService: RhmiService) {
        rhmiService.setDelegate(null)

        if (serviceReference?.get() == rhmiService) {
            serviceReference?.clear()
            serviceReference = null
        }
    }

    /**
     * Picks the provider from vehicle flags. HMI SDK or web apps with platformVersion "1.0" gets
     * VehicleDataHMISDKCLU23; other HMI SDK or web apps versions get VehicleDataHMISDK; remaining
     * HMI or RHMI vehicles get VehicleDataRHMI. Any other vehicle gets no provider and is
     * announced Available at once.
     */
    fun connectVehicle(vehicle: Vehicle) {
        LCCLog.log(
            LogMessage(
                "RHMIService",
                LogLevel.Info,
                { "connectVehicle(): Vehicle $vehicle connected." },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )

        _vehicleState.value = vehicle
        _vehicle = vehicle

        val provider: VehicleDataProvider
        var cachedProvider: CachedVehicleDataProvider? = null
        if (vehicle.isHmiSdkOrRhmi) {
            if (vehicle.isHmiSdkOrWebApps) {
                provider = if (vehicle.platformVersion == "1.0") {
                    VehicleDataHMISDKCLU23()
                } else {
                    VehicleDataHMISDK()
                }
            } else {
                provider = VehicleDataRHMI()
            }
            // Each callback captures this vehicle, so every emitted value is tagged with the
            // vehicle that was connected when the provider was built.
            cachedProvider = CachedVehicleDataProvider(provider,
                { value -> _locationFlow.tryEmit(VehicleLocation(vehicle, value)) },
                { value -> headingFlow.tryEmit(VehicleHeading(vehicle, value)) },
                { value -> _guidanceFlow.tryEmit(VehicleGuidance(vehicle, value)) })
        } else {
            _availabilityFlow.tryEmit(VehicleAvailability.Available(vehicle))
        }
        // Replaces any earlier provider, and becomes null for vehicles that need none.
        _provider = cachedProvider
    }

    /**
     * Does nothing when no vehicle state is set. Unavailable is emitted only while _vehicle is
     * still set, so a second call emits nothing.
     */
    fun disconnectVehicle() {
        vehicleState.value?.let {
            LCCLog.log(
                LogMessage(
                    "RHMIService",
                    LogLevel.Info,
                    { "disconnectVehicle(): Vehicle ${it.vin}. disconnected. -> Clearing instance and notify became unavailable." },
                    null,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name
                )
            )

            _vehicle?.let { vi ->
                _vehicle = null
                _availabilityFlow.tryEmit(VehicleAvailability.Unavailable(vi))
            }

            _vehicleState.value = null
        }
    }


    /**
     * Runs only when the provider says polling is needed, so with no provider nothing starts.
     */
    fun startPolling() {
        val canPoll = _provider?.isPollingRequired() == true
        if (!canPoll) {
            return
        }

        // Starting at the current time with a 5000 ms period gives a first request right away and
        // then one every five seconds.
        val startTime = Date()
        val delay = TimeUnit.SECONDS.toMillis(5)

        // The timer thread is not a daemon, so it keeps running until it is cancelled, either by
        // stopPolling or by the next startPolling.
        pollingTimer?.cancel()
        pollingTimer = Timer("VehicleDataPollingTimer", false).apply {
            scheduleAtFixedRate(
                object : TimerTask() {
                    override fun run() {
                        // The key set is recomputed on every tick, and when it is empty no request
                        // is sent.
                        subscribedKeys.takeIf { it.isNotEmpty() }?.let {
                            serviceReference?.get()?.requestData(it)
                        }
                    }
                },
                startTime,
                delay
            )
        }
    }

    fun stopPolling() {
        pollingTimer?.cancel()
        pollingTimer = null
    }

    /// Request subscriptions of the available keys the provider subscribes to.
    fun requestSubscriptions() {
        // Sends nothing when the intersection is empty, for example before available keys are
        // known.
        pendingKeys.takeIf { it.isNotEmpty() }?.let {
            serviceReference?.get()?.subscribe(it, retryLimit)
        }
    }

    /**
     * The provider's polling keys that the vehicle reported as available. Example: available [a,
     * b, c] and polling keys [b, d] give {b}.
     */
    private val subscribedKeys: Set<String>
        get() {
            val subscribedKeys = provider?.pollingKeys() ?: return emptySet()
            return availableKeys?.intersect(subscribedKeys.toSet()) ?: return emptySet()
        }

    /**
     * The provider's subscription keys that the vehicle reported as available; empty if either
     * side is missing.
     */
    val pendingKeys: Set<String>
        get() {
            val pendingKeys = provider?.subscriptionKeys() ?: return emptySet()
            return availableKeys?.intersect(pendingKeys.toSet()) ?: emptySet()
        }

    /**
     * Installed on the service by attachService and removed by detachService or by a later attach.
     */
    private val serviceDelegate: RhmiService.Delegate =
        object : RhmiService.Delegate {
            override fun onConnectionInitiated(rhmiService: RhmiService) {
                LCCLog.log(
                    LogMessage(
                        "RHMIService",
                        LogLevel.Info,
                        { "onConnectionInitiated(): Vehicle initiated a connection." },
                        null,
                        correctedClassFromThisDoNotUse(),
                        Thread.currentThread().name
                    )
                )
            }

            override fun onVehicleConnectionSecured(rhmiService: RhmiService) {
                LCCLog.log(
                    LogMessage(
                        "RHMIService",
                        LogLevel.Info,
                        { "onVehicleConnectionSecured(): Vehicle connection has been secured." },
                        null,
                        correctedClassFromThisDoNotUse(),
                        Thread.currentThread().name
                    )
                )

                // Request info package
                rhmiService.requestInfoPacket()
            }

            override fun onAuthCredentialsStatesReceived(
                rhmiService: RhmiService,
                userState: RhmiService.Delegate.AuthCredentialState?,
                loginState: RhmiService.Delegate.AuthCredentialState?
            ) {
                LCCLog.log(
                    LogMessage(
                        "RHMIService",
                        LogLevel.Debug,
                        { "onAuthCredentialsStatesReceived(): User state = ${userState?.name}, login state = ${loginState?.name}." },
                        null,
                        correctedClassFromThisDoNotUse(),
                        Thread.currentThread().name
                    )
                )
            }

            override fun onVehicleConnected(rhmiService: RhmiService) {
                // If the payload yields no vehicle, only a warning is logged and the registry
                // state is left unchanged.
                val vehicle = fromPacket(rhmiService.infoPacketPayload()?.toMap())
                if (vehicle != null) {
                    connectVehicle(vehicle)
                } else {
                    logWarn("RHMIService", null) { "onVehicleConnected(): Unable to initialize vehicle from info packet payload." }
                }
            }

            override fun onVehicleDisconnected(rhmiService: RhmiService) {
                synchronized(this) {
                    // For web apps vehicles the provider, keys and polling survive the disconnect;
                    // for all others, including when no vehicle state is set, they are cleared.
                    val disconnected = _vehicleState.value?.isWebApps != true
                    if (disconnected) {
                        // Stop polling timer
                        stopPolling()

                        // Clear the cache of provider and available keys
                        _provider = null
                        _availableKeys = null
                    }

                    // Clear vehicle, connection state, and notify unavailable
                    disconnectVehicle()
                }
            }

            override fun onMessageReceived(
                rhmiService: RhmiService, type: String?, params: Map<String, Any>?
            ) {
                // Data messages are passed to the provider as they are, and are ignored when
                // params or the provider is null.
                when (type) {
                    "responseData", "deliverData" -> params?.let {
                        provider?.handleData(it)
                    }
                    "sendAvailableValues" -> {
                        // Only the keys of params are kept; their values are dropped. The keys are
                        // stored before the OEM check, so they remain even when the message is
                        // then rejected.
                        _availableKeys = params?.keys?.toList()

                        LCCLog.log(
                            LogMessage(
                                "RHMIService",
                                LogLevel.Debug,
                                {
                                    "onMessageReceived(): Received available vehicle keys = ${
                                        _availableKeys
                                    }."
                                },
                                null,
                                correctedClassFromThisDoNotUse(),
                                Thread.currentThread().name
                            )
                        )

                        val vehicle = _vehicleState.value

                        // Only accept available values of the expected oem
                        if (vehicle?.oem != RhmiManager.oem) {
                            LCCLog.log(
                                LogMessage(
                                    "RHMIService",
                                    LogLevel.Error,
                                    { "onMessageReceived(): Received invalid oem = ${_vehicleState.value?.oem?.name}, expected = ${RhmiManager.oem.name}. -> Ignore." },
                                    null,
                                    correctedClassFromThisDoNotUse(),
                                    Thread.currentThread().name
                                )
                            )
                            return
                        }

                        // Request subscriptions
                        requestSubscriptions()

                        // Start polling
                        startPolling()

                        // Update cached state property
                        _vehicle = vehicle

                        // Notify became available
                        this@VehicleDataRegistry.vehicle?.let {
                            // Emitted on every accepted sendAvailableValues message, so repeated
                            // messages repeat Available.
                            _availabilityFlow.tryEmit(VehicleAvailability.Available(it))
                        }
                    }
                    else -> logWarn("RHMIService", null) { "onMessageReceived(): Received not handled type = $type. -> Ignore." }
                }
            }
        }
}
