/*
 * Defines the internal interface of one transport to an antenna. It pairs outgoing sends with
 * incoming callbacks that carry raw byte-coded states, advertisement data, received messages and
 * send durations.
 */
package technology.cariad.cat.genx

import java.io.IOException
import kotlinx.coroutines.flow.StateFlow
import technology.cariad.cat.genx.protocol.Message

internal interface InternalVehicleAntennaTransport :
    VehicleAntennaTransport,
    Referencing {

    val advertisementNonce: StateFlow<ByteArray?>

    /**
     * There are two send paths: this one suspends and reports through Result, while
     * sendNonDispatched returns synchronously with a GenXError or null.
     */
    suspend fun sendDispatched(message: Message): Result<Unit>

    @RequiresGenXDispatch
    fun sendNonDispatched(message: Message): GenXError?

    fun disconnect(connection: VehicleAntennaTransport.Connection)

    fun setClientManagerState(enabled: Boolean)

    @Throws(IOException::class)
    fun onTransportStateChanged(cgxTransportState: Byte)

    fun onAdvertisementInfoReceived(
        cgxCar2PhoneMode: Byte,
        reservedBytes: ByteArray,
        nonce: ByteArray,
    )

    fun onMessageReceived(
        rawAddress: Long,
        rawPriority: Byte,
        requiresQueuing: Boolean,
        data: ByteArray
    )

    @Throws(IOException::class)
    fun onReachabilityChanged(cgxReachable: Byte)

    fun onSendWindowStateChanged(isFull: Boolean)

    fun onDurationsReported(sendDurationsMillis: LongArray)

    fun onServiceDiscoveryUpdated()

    @Throws(IOException::class)
    fun onErrorEncountered(error: GenXError)
}
