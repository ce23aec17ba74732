/*
 * Runs one vehicle's remote park assist entry point. It fetches the BLE transport from the antenna
 * and turns transport mode, connectability and a disabled reason set from outside into a published
 * status. It starts a session only when that status allows it and no session is already running.
 * All coroutines run under a context built from the supplied supervisor job, and the view model,
 * the facade and the sessions receive that job, so cancelling the scope in close reaches all of
 * them. The observers start at construction, close is meant to be the last call, and after it the
 * status is Invalid.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal

import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

import technology.cariad.cat.genx.Car2PhoneMode
import technology.cariad.cat.genx.GenXError
import technology.cariad.cat.genx.VehicleAntenna
import technology.cariad.cat.remoteparkassist.plugin.RPAConfiguration
import technology.cariad.cat.remoteparkassist.plugin.RPAStarter
import technology.cariad.cat.remoteparkassist.plugin.RPAStarterResult
import technology.cariad.cat.remoteparkassist.plugin.config.RPAStarterConfiguration
import technology.cariad.cat.remoteparkassist.plugin.internal.ble.BLETransportFacade
import technology.cariad.cat.remoteparkassist.plugin.internal.rpa.fragment.LegacyRPAViewModelForFragmentOnly
import technology.cariad.cat.remoteparkassist.plugin.internal.rpa.fragment.RPACompose
import technology.cariad.cat.remoteparkassist.plugin.internal.rpa.fragment.RPAFragment
import technology.cariad.cat.remoteparkassist.plugin.internal.rpa.fragment.RPAViewModelImpl
import technology.cariad.cat.remoteparkassist.plugin.internal.util.createCoroutineContext
import technology.cariad.cat.remoteparkassist.plugin.internal.util.logDebug
import technology.cariad.cat.remoteparkassist.plugin.internal.util.logError
import technology.cariad.cat.remoteparkassist.plugin.internal.util.logInfo
import technology.cariad.cat.remoteparkassist.plugin.internal.util.logVerbose
import technology.cariad.cat.remoteparkassist.plugin.internal.util.logWarn
import technology.cariad.cat.remoteparkassistcoremeb.core.common.lifecycle.Dispatcher

/**
 * onClose is held through a WeakReference and receives the VIN at the end of close, but only if
 * the callback is still reachable then.
 */
class RPAStarterImpl(
    private val vehicleAntenna: VehicleAntenna.Outer,
    private val rpaConfiguration: RPAConfiguration,
    private val rpaStarterConfiguration: RPAStarterConfiguration,
    private val onClose: WeakReference<(String) -> Unit>,
    supervisorJob: Job?,
    private val ioDispatcher: CoroutineDispatcher,
    private val rpaDispatcher: Dispatcher?,
) : RPAStarter, CoroutineScope {

    /**
     * Handle on the status observer launched at construction; close cancels it and clears it to
     * null.
     */
    private var rpaStarterJob: Job? = null

    /**
     * Built from ioDispatcher and the optional supervisorJob. Every launch in this class derives
     * from its job, and so does the externalScope handed to the view model, the facade and each
     * session.
     */
    override val coroutineContext = createCoroutineContext("RPAStarter", ioDispatcher, supervisorJob)

    /**
     * Shared view model for this VIN. It answers whether any session runs, stops sessions and
     * backs Compose sessions, while the Fragment path creates its own legacy model.
     */
    private val rpaViewModel = RPAViewModelImpl(
        vin = vin,
        mainDispatcher = Dispatchers.Main,
        supervisorJob = coroutineContext.job
    )

    val isRunning = rpaViewModel.isRunningForVinFlow

    /**
     * Null means no disabled reason. Each new value makes the combine in
     * observeBleTransportStatusAndErrors recompute the status.
     */
    private val disabledReasonStatus = MutableStateFlow<RPAStarter.RPAStatus.Disabled.Reason?>(null)
    internal fun updateDisabledStatus(disabledReason: RPAStarter.RPAStatus.Disabled.Reason?) {
        logVerbose { "updateDisabledStatus(): disabledReasonStatus = $disabledReason" }
        disabledReasonStatus.value = disabledReason
    }

    /**
     * Stays Unreachable until the first combined emission; close sets it to Invalid.
     */
    private val _status = MutableStateFlow<RPAStarter.RPAStatus>(RPAStarter.RPAStatus.Unreachable)
    override val status: StateFlow<RPAStarter.RPAStatus> = _status.asStateFlow()

    /**
     * Written only by the onReadyForMDK callbacks of the session that was started, so it stays
     * false until a session reports otherwise.
     */
    private val _isReadyForMDK = MutableStateFlow(value = false)
    val isReadyForMDK: StateFlow<Boolean> = _isReadyForMDK.asStateFlow()

    /**
     * Created without a transport. The launch in init supplies one, or null on failure, once the
     * antenna answers, and the facade's flows can be observed before that.
     */
    private val bleTransportFacade = BLETransportFacade(
        null,
        this.coroutineContext.job,
        ioDispatcher
    )

    /**
     * Read from the antenna on every access rather than cached.
     */
    val vin: String
        get() = vehicleAntenna.information.identifier.vin

    init {
        // Runs asynchronously, so the observers started below begin before the transport is known.
        // A failed lookup is logged and leaves the facade explicitly without a transport.
        launch {
            vehicleAntenna.bleTransport().fold(
                onSuccess = { bleTransport ->
                    bleTransportFacade.updateTransport(transport = bleTransport)
                },
                onFailure = { error ->
                    logError { "init(): Could not get BLE Transport: $error" }
                    bleTransportFacade.updateTransport(transport = null)
                }
            )
        }

        observeBleTransportStatusAndErrors()
    }

    /**
     * All mapping rules live in RPAStatus.from; this method only adds a debug log of the inputs
     * and the result.
     */
    private fun createRPAStatus(
        car2PhoneMode: Car2PhoneMode,
        isConnectable: Boolean,
        disabledReason: RPAStarter.RPAStatus.Disabled.Reason?,
        lamVersion: Int?
    ): RPAStarter.RPAStatus {
        val status = RPAStarter.RPAStatus.from(
            car2PhoneMode = car2PhoneMode,
            isConnectable = isConnectable,
            reason = disabledReason,
            lamVersion = lamVersion
        )

        logDebug {
            "createStatus(): car2PhoneMode = $car2PhoneMode, disabledReasonStatus = $disabledReason, isConnectable = $isConnectable" +
                    " => status = $status"
        }

        return status
    }

    private fun statusLogMessage(
        car2PhoneMode: Car2PhoneMode,
        isConnectable: Boolean,
        disabledReasonStatus: RPAStarter.RPAStatus.Disabled.Reason?,
        lamVersion: Int?
    ) = "observeBleTransportStatusAndErrors(): car2PhoneMode = $car2PhoneMode, " +
            "isConnectable = $isConnectable, disabledReasonStatus = $disabledReasonStatus " +
            "lamVersion = $lamVersion"

    private fun vehicleErrorsMessage(vehicleErrors: GenXError) =
        "observeBleTransportStatusAndErrors(): vehicleErrors = $vehicleErrors"

    private fun observeBleTransportStatusAndErrors() {
        // combine waits until each of the three flows has produced a value, then recomputes on
        // every later change of any of them. Each recomputation fetches the LAM version again.
        rpaStarterJob = launch {
            // Recomputes the RPA status whenever the transport state or the disabled reason changes.
            combine(
                flow = bleTransportFacade.car2PhoneMode,
                flow2 = bleTransportFacade.isConnectable,
                flow3 = disabledReasonStatus
            ) { car2PhoneMode, isConnectable, disabledReasonStatus ->
                val lamVersion = vehicleAntenna.getLamVersion().getOrElse {
                    // getOrElse turns a failed LAM lookup into null, so the status is still built
                    // rather than the update being skipped.
                    logWarn { "observeBleTransportStatusAndErrors(): No LAM version provided." }
                    null
                }
                logDebug { statusLogMessage(car2PhoneMode, isConnectable, disabledReasonStatus, lamVersion) }
                val status = createRPAStatus(car2PhoneMode, isConnectable, disabledReasonStatus, lamVersion)
                _status.emit(status)
            }.stateIn(
                scope = this,
                started = SharingStarted.Eagerly,
                initialValue = RPAStarter.RPAStatus.Unreachable
            )

            // Transport errors are only logged here and do not change the status themselves.
            bleTransportFacade.transportErrors
                .onEach { vehicleErrors ->
                    logError { vehicleErrorsMessage(vehicleErrors) }
                }.launchIn(this)
        }
    }

    override fun close() {
        logDebug { "close()" }

        // Stops the session first, while the scope and facade it was started with are still live.
        rpaViewModel.stopRPAImmediately(vin)

        rpaStarterJob?.let {
            it.cancel("RPAStarterImpl is shutting down via close()")
        }

        rpaStarterJob = null
        bleTransportFacade.close()
        // Written after the observer job is cancelled, so a late combine emission cannot replace
        // Invalid.
        _status.value = RPAStarter.RPAStatus.Invalid
        rpaViewModel.close()
        // Cancels the whole scope, including the transport lookup launched in init if it is still
        // pending.
        cancel("close()")
        onClose.get()?.invoke(vin)
    }

    @Deprecated(message = "Fragment based start is deprecated.")
    override fun start(
        onRPAFinish: () -> Unit
    ): Result<Any> {
        val status = status.value
        // First gate: the current status must allow starting, otherwise the failure carries that
        // status. Second gate below: no session may be running in the shared view model.
        if (!status.canStartRPA) {
            logWarn { "start(): failed. canStartRPA = ${status.canStartRPA}, status = $status!" }
            return Result.failure(
                exception = RPAStarterResult.Error.UnableToStart(status = status)
            )
        }

        if (rpaViewModel.isAnyRPARunning.value) {
            logWarn { "start(): failed. A RPA instance is already running, could not start another RPA instance!" }
            return Result.failure(RPAStarterResult.Error.AlreadyStarted)
        }

        logInfo { "start() vin = $vin" }
        // Unlike startWithCompose, this path drives a fresh legacy view model, although the
        // running check above asked the shared one.
        val rpaViewModel = LegacyRPAViewModelForFragmentOnly()
        @Suppress("DEPRECATION")
        val fragment = RPAFragment()
        // The fragment is both the session's view and the success value. The session gets this
        // starter's job as its parent job, along with its dispatchers and facade.
        rpaViewModel.startRPA(
            rpaConfiguration = rpaConfiguration,
            rpaStarterConfiguration = rpaStarterConfiguration,
            bleTransport = bleTransportFacade,
            vehicleAntenna = vehicleAntenna,
            supervisorJob = coroutineContext.job,
            ioDispatcher = ioDispatcher,
            rpaDispatcher = rpaDispatcher,
            navigationDelegate = fragment,
            onRPAFinish = {
                fragment.logDebug { "start(): onRPAFinish" }
                onRPAFinish()
            },
            onReadyForMDK = { isReadyForMDK ->
                fragment.logDebug { "start(): onReadyForMDK - $isReadyForMDK" }
                _isReadyForMDK.update { isReadyForMDK }
            }
        )
        return Result.success(fragment)
    }

    /**
     * Same gates and result contract as start, but the session runs on the shared view model
     * wrapped in an RPACompose, which is returned on success.
     */
    fun startWithCompose(
        onRPAFinish: () -> Unit
    ): Result<Any> {
        val status = status.value
        if (!status.canStartRPA) {
            logWarn { "startWithCompose(): failed. canStartRPA = ${status.canStartRPA}, status = $status!" }
            return Result.failure(exception = RPAStarterResult.Error.UnableToStart(status = status))
        }

        if (rpaViewModel.isAnyRPARunning.value) {
            logWarn { "startWithCompose(): failed. A RPA instance is already running, could not start another RPA instance!" }
            return Result.failure(RPAStarterResult.Error.AlreadyStarted)
        }

        logInfo { "startWithCompose(): vin = $vin" }
        @Suppress("DEPRECATION")
        val rpaComposable = RPACompose(vin = vin, rpaViewModel = rpaViewModel)

        rpaComposable.rpaViewModel.startRPA(
            rpaConfiguration = rpaConfiguration,
            rpaStarterConfiguration = rpaStarterConfiguration,
            bleTransport = bleTransportFacade,
            vehicleAntenna = vehicleAntenna,
            supervisorJob = coroutineContext.job,
            ioDispatcher = ioDispatcher,
            rpaDispatcher = rpaDispatcher,
            navigationDelegate = rpaComposable,
            onRPAFinish = {
                rpaComposable.logDebug { "startWithCompose(): onRPAFinish" }
                onRPAFinish()
            },
            onReadyForMDK = { isReadyForMDK ->
                rpaComposable.logDebug { "start(): onReadyForMDK - $isReadyForMDK" }
                _isReadyForMDK.update { isReadyForMDK }
            }
        )
        return Result.success(rpaComposable)
    }

    /**
     * Ends this VIN's session but, unlike close, keeps the starter, its observers and the facade
     * alive for a later start.
     */
    fun stop() {
        logDebug { "stop()" }
        rpaViewModel.stopRPAImmediately(vin)
    }
}
