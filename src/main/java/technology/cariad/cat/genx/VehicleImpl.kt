/*
 * Keeps a vehicle's inner and outer antenna slots in step with a native core object that is
 * created with the initial antennas when the instance is built and addressed through the
 * `reference` handle. The add, remove and update methods, which must run under GenX dispatch,
 * check and change the slots and call into native code. The integer-coded callbacks
 * `onAntennaAdded` and `onAntennaRemoved` turn slot changes into `antennasChanged` events.
 * Bluetooth and WiFi enabled states live in state flows that seed new antennas, and one supervisor
 * scope is shared by all antennas until `close()` tears down the antennas, then the native object,
 * then the scope.
 */
package technology.cariad.cat.genx

import android.content.Context

import java.io.IOException
import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.plus
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import technology.cariad.cat.genx.crypto.CredentialStore
import technology.cariad.cat.genx.protocol.data.LinkParameters
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.lcclog.logWarn

/**
 * Constructor values become read-only fields. `scanningManager` stays a weak reference and is
 * passed unchanged to every antenna this class creates.
 */
internal class VehicleImpl(
    vin: String,
    innerAntenna: InternalVehicleAntenna.Inner?,
    outerAntenna: InternalVehicleAntenna.Outer?,
    genXDispatcher: GenXDispatcher,
    deviceInformation: DeviceInformation,
    private val context: Context,
    vehicleManager: WeakReference<ScanningManager>,
    coroutineScope: CoroutineScope,
    isBleEnabled: Boolean,
    isWifiEnabled: Boolean
) : InternalVehicle {
    val scanningManager: WeakReference<ScanningManager> = vehicleManager

    /**
     * Written by the constructor, by `addAntenna` (set before the native call and reset to null if
     * that call fails) and by `onAntennaRemoved` (cleared). `removeAntenna` itself never clears
     * them.
     */
    override var innerAntenna: InternalVehicleAntenna.Inner? = innerAntenna
    override var outerAntenna: InternalVehicleAntenna.Outer? = outerAntenna

    override val vin: String = vin
    override val genXDispatcher: GenXDispatcher = genXDispatcher
    override val deviceInformation: DeviceInformation = deviceInformation

    /**
     * Native handle returned by `nativeCreate`. `close()` resets it to 0 after `nativeDestroy`,
     * and its non-zero check keeps destroy from running twice.
     */
    override var reference: Long = 0

    /**
     * Has no replay, so only collectors subscribed at emission time see an event. Events are sent
     * with the non-suspending `tryEmit`, so the callbacks never wait on collectors.
     */
    override val antennasChanged: MutableSharedFlow<Vehicle.AntennaEvent> =
        MutableSharedFlow(extraBufferCapacity = Channel.UNLIMITED)

    /**
     * Adding `SupervisorJob()` replaces the Job of the given scope while keeping its other context
     * elements. This scope is therefore cancelled only in `close()`, and a failing child does not
     * cancel its siblings. Uncaught failures are logged at Error level rather than rethrown.
     */
    private val vehicleCoroutineScope = coroutineScope + SupervisorJob() + CoroutineName("InternalVehicle") +
            CoroutineExceptionHandler { _, throwable ->
                LCCLog.log(
                    LogMessage(
                        "GenX",
                        LogLevel.Error,
                        { "handleException(): Uncaught exception occurred in coroutines" },
                        throwable,
                        correctedClassFromThisDoNotUse(),
                        Thread.currentThread().name
                    )
                )
            }

    /**
     * Seeded from the constructor and changed only by `setClientManagerState`. `addAntenna` reads
     * the current value as a new inner antenna's initial WiFi state.
     */
    @Suppress("PropertyName")
    private val _isWifiEnabled = MutableStateFlow(isWifiEnabled)
    override val isWifiEnabled: StateFlow<Boolean> =
        _isWifiEnabled.asStateFlow()

    /**
     * Seeded from the constructor and changed only by `setClientManagerState`. `addAntenna` reads
     * it as the initial BLE state of either antenna kind.
     */
    @Suppress("PropertyName")
    private val _isBluetoothEnabled = MutableStateFlow(isBleEnabled)
    override val isBluetoothEnabled: StateFlow<Boolean> =
        _isBluetoothEnabled.asStateFlow()


    ////////// JNI Methods //////////

    private external fun nativeCreate(
        vin: String,
        innerAntenna: InternalVehicleAntenna?,
        outerAntenna: InternalVehicleAntenna?,
    ): Long

    /**
     * Its Int status is passed through `checkStatus`, which gives `addAntenna` a `GenXError?`
     * where null means success.
     */
    @RequiresGenXDispatch
    private external fun nativeSetAntenna(antenna: InternalVehicleAntenna): Int

    @RequiresGenXDispatch
    private external fun nativeRemoveAntenna(cgxAntenna: Int): Int

    @RequiresGenXDispatch
    private external fun nativeDestroy()


    /**
     * Runs as the instance is built, so the native object exists before any other method can use
     * `reference`.
     */
    init {
        reference = nativeCreate(vin, innerAntenna, outerAntenna)
    }

    @Throws(IOException::class)
    override fun close() {
        LCCLog.log(
            LogMessage(
                "GenX",
                LogLevel.Verbose,
                { "close()" },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )

        // Both antennas are closed on the calling thread. Only the native teardown and scope
        // cancellation below are handed to the dispatcher.
        innerAntenna?.let {
            LCCLog.log(
                LogMessage(
                    "GenX",
                    LogLevel.Debug,
                    { "close(): Close inner Antenna" },
                    null,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name
                )
            )
            it.close()
        }

        outerAntenna?.let {
            LCCLog.log(
                LogMessage(
                    "GenX",
                    LogLevel.Debug,
                    { "close(): Close outer Antenna" },
                    null,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name
                )
            )
            it.close()
        }

        // Destroying the native object before cancelling the scope keeps coroutines running in it
        // until the core side is gone.
        genXDispatcher.dispatch {
            if (reference != 0L) {
                nativeDestroy()
                reference = 0L
            }
            // Cancels every coroutine the antennas launched in `vehicleCoroutineScope`. Because
            // the scope was passed to them in `addAntenna`, this reaches all of them.
            vehicleCoroutineScope.cancel("close()")
        }
    }

    /**
     * Maps the integer code to a slot, empties that slot and emits `AntennaRemoved`. The antenna
     * object is not closed here.
     */
    override fun onAntennaRemoved(cgxAntenna: Int) {
        val antenna = cgxAntenna.antenna

        LCCLog.log(
            LogMessage(
                "GenX",
                LogLevel.Verbose,
                { "onAntennaRemoved(): $antenna" },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )

        when (antenna) {
            Antenna.INNER -> innerAntenna = null
            Antenna.OUTER -> outerAntenna = null
        }

        antennasChanged.tryEmit(
            Vehicle.AntennaEvent.AntennaRemoved(
                antenna = antenna
            )
        )
    }

    /**
     * Refuses to fill a slot that is already occupied, builds the matching antenna kind, stores
     * it, then registers it natively. If registration fails the slot is emptied again, so the
     * fields never hold an antenna the core rejected.
     */
    @RequiresGenXDispatch
    override fun addAntenna(
        antennaInformation: VehicleAntenna.Information,
        linkedParameterRequestValues: LinkParameters.RequestValues,
        credentialStore: CredentialStore,
        supportedTransports: Set<TransportType>
    ): GenXError? {

        LCCLog.log(
            LogMessage(
                "GenX",
                LogLevel.Verbose,
                { "addAntenna(): Add new antenna for $antennaInformation" },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )

        // For example, an `INNER` request while `innerAntenna` is set returns
        // `VehicleAntennaAlreadyAvailable` before any antenna object is built.
        if ((antennaInformation.identifier.antenna == Antenna.INNER) && (innerAntenna != null)) {
            val error = GenXError.VehicleAntennaAlreadyAvailable
            logWarn("GenX", error) { "addAntenna(): Inner antenna already exist" }
            return error
        }
        if ((antennaInformation.identifier.antenna == Antenna.OUTER) && (outerAntenna != null)) {
            val error = GenXError.VehicleAntennaAlreadyAvailable
            logWarn("GenX", error) { "addAntenna(): Outer antenna already exist" }
            return error
        }

        // Only the inner antenna receives the WiFi state and `supportedTransports`. Only the outer
        // antenna receives `linkedParameterRequestValues`, and it starts from the BLE state alone.
        val antenna = if (antennaInformation.identifier.antenna == Antenna.INNER)
             VehicleAntennaImpl.Inner(
                 credentialStore = credentialStore,
                 context = context,
                 vin = antennaInformation.identifier.vin,
                 localKeyPair = antennaInformation.localKeyPair,
                 remoteCredentials = antennaInformation.remoteCredentials,
                 beaconMajor = antennaInformation.beaconMajor,
                 beaconMinor = antennaInformation.beaconMinor,
                 deviceInformation = deviceInformation,
                 genXDispatcher = genXDispatcher,
                 vehicleManager = scanningManager,
                 coroutineScope = vehicleCoroutineScope,
                 supportedTransportTypes = supportedTransports,
                 isBleEnabled = isBluetoothEnabled.value,
                 isWifiEnabled = isWifiEnabled.value
             )
        else
            VehicleAntennaImpl.Outer(
                credentialStore = credentialStore,
                context = context,
                vin = antennaInformation.identifier.vin,
                localKeyPair = antennaInformation.localKeyPair,
                remoteCredentials = antennaInformation.remoteCredentials,
                beaconMajor = antennaInformation.beaconMajor,
                beaconMinor = antennaInformation.beaconMinor,
                deviceInformation = deviceInformation,
                linkedParametersForOuterAntennaConnections = linkedParameterRequestValues,
                genXDispatcher = genXDispatcher,
                vehicleManager = scanningManager,
                coroutineScope = vehicleCoroutineScope,
                isBleEnabled = isBluetoothEnabled.value,
            )

        // The slot is filled before `nativeSetAntenna`. `onAntennaAdded` reads these fields, and
        // it only warns instead of emitting when the slot is still null.
        if (antenna is InternalVehicleAntenna.Inner)
            innerAntenna = antenna
        else if (antenna is InternalVehicleAntenna.Outer)
            outerAntenna = antenna

        // Set antenna in core lib.
        val error = checkStatus { nativeSetAntenna(antenna) }

        // The rollback empties only the slot that was just filled, so an antenna already in the
        // other slot stays in place.
        if (error != null) {
            logWarn("GenX", error) { "addAntenna(): Could not add $antenna to $this" }
            if (antenna is InternalVehicleAntenna.Inner)
                innerAntenna = null
            else if (antenna is InternalVehicleAntenna.Outer)
                outerAntenna = null
            return error
        }

        return null
    }

    /**
     * Emits `AntennaAdded` with the stored antenna's `information` for the slot the code maps to.
     * If that slot is empty it logs a warning and sends no event.
     */
    override fun onAntennaAdded(cgxAntenna: Int) {
        val antenna = cgxAntenna.antenna
        when (antenna) {
            Antenna.INNER -> {
                // Copying the mutable property into a local val takes one snapshot and allows the
                // smart cast to non-null below.
                val innerAntenna: VehicleAntenna? = this.innerAntenna

                if (innerAntenna != null)
                    antennasChanged.tryEmit(
                        Vehicle.AntennaEvent.AntennaAdded(
                            antenna = Antenna.INNER,
                            information = innerAntenna.information
                        )
                    )
                else {
                    logWarn(
                        "GenX",
                        null
                    ) { "onAntennaAdded(): Inner antenna added, but Inner antenna was 'null'" }
                }
            }

            Antenna.OUTER -> {
                val outerAntenna: VehicleAntenna? = this.outerAntenna

                if (outerAntenna != null)
                    antennasChanged.tryEmit(
                        Vehicle.AntennaEvent.AntennaAdded(
                            antenna = Antenna.OUTER,
                            information = outerAntenna.information
                        )
                    )
                else {
                    logWarn(
                        "GenX",
                        null
                    ) { "onAntennaAdded(): Outer antenna added, but Outer antenna was 'null'" }
                }
            }
        }
    }

    /**
     * Removing an empty slot counts as success and returns null without calling native code.
     * Otherwise the native status is returned, and the slot stays filled until `onAntennaRemoved`
     * clears it.
     */
    @RequiresGenXDispatch
    override fun removeAntenna(antenna: Antenna): GenXError? {
        when (antenna) {
            Antenna.INNER -> if (this.innerAntenna == null) {
                LCCLog.log(
                    LogMessage(
                        "GenX",
                        LogLevel.Verbose,
                        { "removeAntenna(): Antenna $antenna was not set." },
                        null,
                        correctedClassFromThisDoNotUse(),
                        Thread.currentThread().name
                    )
                )
                return null
            }
            Antenna.OUTER -> if (this.outerAntenna == null) {
                LCCLog.log(
                    LogMessage(
                        "GenX",
                        LogLevel.Verbose,
                        { "removeAntenna(): Antenna $antenna was not set." },
                        null,
                        correctedClassFromThisDoNotUse(),
                        Thread.currentThread().name
                    )
                )
                return null
            }
        }

        // The slot enum is converted to the integer code that the native call takes.
        val errorCode = checkStatus {
            nativeRemoveAntenna(antenna.cgxAntenna.rawValue)
        }

        LCCLog.log(
            LogMessage(
                "GenX",
                LogLevel.Info,
                { "removeAntenna(): Antenna $antenna removed from $this" },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )

        return errorCode
    }

    /**
     * The flow is updated before the state is forwarded, so antennas created afterwards start from
     * the new value.
     */
    override fun setClientManagerState(transportType: TransportType, enabled: Boolean) {
        when (transportType) {

            // BLE changes reach both antennas.
            TransportType.BLE -> {
                _isBluetoothEnabled.value = enabled
                innerAntenna?.setClientManagerState(transportType, enabled)
                outerAntenna?.setClientManagerState(transportType, enabled)
            }

            // WiFi changes reach only the inner antenna, which matches `addAntenna`, where only
            // `Inner` gets a WiFi state.
            TransportType.WiFi -> {
                _isWifiEnabled.value = enabled
                innerAntenna?.setClientManagerState(transportType, enabled)
            }

            // IAP2 changes neither the flows nor any antenna.
            TransportType.IAP2 -> {}
        }
    }

    /**
     * Used in the log messages of `addAntenna` and `removeAntenna`.
     */
    override fun toString() = "VehicleImpl(outerAntenna=$outerAntenna, innerAntenna=$innerAntenna, vin='$vin')"

    /**
     * Selects the slot from the identifier in `antennaInformation` and returns that antenna's own
     * `update` result. No native call is made here. An empty slot gives
     * `VehicleAntennaNotAvailable`.
     */
    @RequiresGenXDispatch
    override fun updateAntenna(
        antennaInformation: VehicleAntenna.Information,
        credentialStore: CredentialStore
    ): GenXError? {
        LCCLog.log(
            LogMessage(
                "GenX",
                LogLevel.Verbose,
                { "updateAntenna(): Update antenna for $antennaInformation" },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )

        return when (antennaInformation.identifier.antenna) {
            Antenna.INNER -> {
                // A snapshot of the mutable field, so the null check and the `update` call use the
                // same object.
                val innerAntenna: InternalVehicleAntenna? = this.innerAntenna
                if (innerAntenna == null) {
                    logWarn(
                        "GenX",
                        null
                    ) { "updateAntenna(): Inner Antenna could not be updated since it does not exist" }
                    return GenXError.VehicleAntennaNotAvailable
                }
                innerAntenna.update(antennaInformation)
            }

            Antenna.OUTER -> {
                // A snapshot of the mutable field, so the null check and the `update` call use the
                // same object.
                val outerAntenna: InternalVehicleAntenna? = this.outerAntenna
                if (outerAntenna == null) {
                    logWarn(
                        "GenX",
                        null
                    ) { "updateAntenna(): Outer Antenna could not be updated since it does not exist" }
                    return GenXError.VehicleAntennaNotAvailable
                }
                outerAntenna.update(antennaInformation)
            }
        }
    }
}
