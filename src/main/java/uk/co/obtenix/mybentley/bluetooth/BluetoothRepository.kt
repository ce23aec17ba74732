/*
 * Obtains the BLE transport of a vehicle antenna on the IO dispatcher and mirrors the transport's
 * state, Car2Phone mode, errors and send window into StateFlows that callers read through the
 * getters. Collection runs in the injected coroutineScope, so it stops when that scope is
 * cancelled. The current connection is held separately and changes only through setConnection.
 */
package uk.co.obtenix.mybentley.bluetooth

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import technology.cariad.cat.genx.Car2PhoneMode
import technology.cariad.cat.genx.GenXError
import technology.cariad.cat.genx.SendWindowState
import technology.cariad.cat.genx.TransportState
import technology.cariad.cat.genx.VehicleAntenna
import technology.cariad.cat.genx.VehicleAntennaTransport
import technology.cariad.cat.logger.L

class BluetoothRepository(
    private val vehicleAntenna: VehicleAntenna,
    private val coroutineScope: CoroutineScope,
) {
    var connection: VehicleAntennaTransport.Connection? = null
    private var transport: VehicleAntennaTransport? = null

    private val mutableErrors = MutableStateFlow<GenXError?>(null)
    val errors = mutableErrors.asStateFlow()

    private val mutableSendWindowState = MutableStateFlow<SendWindowState?>(null)
    val sendWindowState: StateFlow<SendWindowState?> = mutableSendWindowState.asStateFlow()

    private val mutableTransportState = MutableStateFlow(TransportState.DISCONNECTED)
    val transportState: StateFlow<TransportState> = mutableTransportState.asStateFlow()

    private val mutableCar2PhoneMode = MutableStateFlow<Car2PhoneMode?>(null)
    val car2PhoneMode: StateFlow<Car2PhoneMode?> = mutableCar2PhoneMode.asStateFlow()

    /**
     * Only Inner and Outer antennas provide a transport; any other antenna, or a failed
     * bleTransport result, ends here and leaves the flows at DISCONNECTED and null.
     */
    init {
        coroutineScope.launch(Dispatchers.IO) {
            val transport = when (val antenna = this@BluetoothRepository.vehicleAntenna) {
                is VehicleAntenna.Inner -> antenna.bleTransport()
                is VehicleAntenna.Outer -> antenna.bleTransport()
                else -> {
                    L.logWarn { "init(): Unable to get BLE transport of unsupported $vehicleAntenna" }
                    return@launch
                }
            }
            transport
                .onSuccess { observeTransport(it) }
                .onFailure { L.logError(it) { "init(): Unable to get BLE transport of $vehicleAntenna" } }
        }
    }

    /**
     * Public, so a transport can also be passed in directly; the four flows are collected
     * independently and each updates only its own StateFlow.
     */
    fun observeTransport(transport: VehicleAntennaTransport) {
        L.logError { transport.describe() }

        this.transport = transport

        transport.transportState
            .onEach {
                L.logVerbose { "Transport state of '${transport.identifier}' changed to '$it'" }
                // Each transport state change also clears the last error, so an error stays
                // visible only until the next state change; for example an error followed by
                // CONNECTED leaves errors at null. Because these are StateFlows, emitting a value
                // equal to the current one does not notify collectors.
                mutableTransportState.emit(it)
                mutableErrors.emit(null)
            }
            .launchIn(coroutineScope)

        transport.car2PhoneMode
            .onEach {
                L.logVerbose { "Car2Phone mode of '${transport.identifier}' changed to '$it'" }
                mutableCar2PhoneMode.emit(it)
            }
            .launchIn(coroutineScope)

        transport.transportErrors
            .onEach {
                L.logWarn { "'${transport.identifier}' reported an error" }
                mutableErrors.emit(it)
            }
            .launchIn(coroutineScope)

        transport.sendWindowState
            .onEach {
                L.logVerbose { "Send window of '${transport.identifier}' changed to '$it'" }
                mutableSendWindowState.emit(it)
            }
            .launchIn(coroutineScope)
    }

    private fun VehicleAntennaTransport.describe() = "onBLETransportFound() - $identifier"

    /**
     * Null is accepted; connection holds whatever was last set here, with no check against
     * the current transport state.
     */
    @JvmName("updateConnection")
    fun setConnection(connection: VehicleAntennaTransport.Connection?) {
        this.connection = connection
    }
}
