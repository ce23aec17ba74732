/*
 * Extension helpers that translate between Bluetooth identifiers and the GenX Channel and frame
 * types, and render numeric disconnect and failure codes and device details as log text. A
 * characteristic UUID maps to its channel, a channel maps to the data or handshake frame type, and
 * only those two frame types map back to a channel, while control frames yield null.
 *
 * BluetoothClient is the GATT client of one antenna that BluetoothClientManager found: it connects
 * (retrying a failed attempt), enables the notify characteristic of each discovered channel,
 * writes outgoing data and handshake frames to the channel's write characteristic, and hands
 * notifications and advertisements to its delegate as typed frames on the GenX dispatcher.
 */
package technology.cariad.cat.genx.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper

import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import technology.cariad.cat.genx.Antenna
import technology.cariad.cat.genx.Channel
import technology.cariad.cat.genx.Client
import technology.cariad.cat.genx.ClientDelegate
import technology.cariad.cat.genx.GenXDispatcher
import technology.cariad.cat.genx.GenXError
import technology.cariad.cat.genx.TransportType
import technology.cariad.cat.genx.typedframe.TypedFrame
import technology.cariad.cat.genx.typedframe.TypedFrameType
import technology.cariad.cat.lcclog.logInfo
import technology.cariad.cat.lcclog.logWarn

/**
 * Returns null for any UUID other than the four known characteristics, so callers must handle
 * characteristics without a channel.
 */
fun UUID.channel(): Channel? = when(this) {
    Bluetooth.dataWriteCharacteristicUUID, Bluetooth.dataNotifyCharacteristicUUID -> Channel.DATA
    Bluetooth.handshakeWriteCharacteristicUUID, Bluetooth.handshakeNotifyCharacteristicUUID -> Channel.HANDSHAKE
    else -> null
}

/**
 * Converts the int disconnection reason value to its text description.
 *
 * @return The [String] text description of the disconnection reason.
 */
val Int.disconnectionReasonDescription: String
    get() {
        val description = when (this) {
            -1 -> "REASON_UNKNOWN"
            0 -> "REASON_SUCCESS"
            1 -> "REASON_TERMINATE_LOCAL_HOST"
            2 -> "REASON_TERMINATE_PEER_USER"
            3 -> "REASON_LINK_LOSS"
            4 -> "REASON_NOT_SUPPORTED"
            5 -> "REASON_CANCELLED"
            10 -> "REASON_TIMEOUT"
            else -> "UNKNOWN"
        }
        // The raw code is always appended, so an unmapped value such as 7 renders as UNKNOWN(7)
        // and 3 renders as REASON_LINK_LOSS(3).
        return "$description($this)"
    }

/**
 * Converts the int Bluetooth fail reason value to its text description.
 *
 * @return The [String] text description of the Bluetooth fail reason.
 */
val Int.failReasonDescription: String
    get() {
        val description = when (this) {
            -1 -> "REASON_DEVICE_DISCONNECTED"
            -2 -> "REASON_DEVICE_NOT_SUPPORTED"
            -3 -> "REASON_NULL_ATTRIBUTE"
            -4 -> "REASON_REQUEST_FAILED"
            -5 -> "REASON_TIMEOUT"
            -100 -> "REASON_BLUETOOTH_DISABLED"
            -7 -> "REASON_CANCELLED"
            -6 -> "REASON_VALIDATION"
            else -> "UNKNOWN"
        }
        // As above, the code is kept; for example -8 renders as UNKNOWN(-8).
        return "$description($this)"
    }

/**
 * Detailed information of a Bluetooth device.
 *
 * @return The [String] with address, name and service UUIDs of the device.
 */
@get:SuppressLint("MissingPermission")
val BluetoothDevice.info: String
    get() {
        val address = this.address
        val name = this.name
        // Safe call: a null uuids array prints as null rather than throwing.
        val services = this.uuids?.joinToString()
        return "[address = $address, name = $name, uuids = $services]"
    }

/**
 * The when has no else branch, so adding a TypedFrameType value forces a decision here.
 */
internal fun TypedFrameType.toChannel() = when (this) {
    TypedFrameType.Advertisement,
    TypedFrameType.AdvertisementRequest,
    TypedFrameType.Connect,
    TypedFrameType.Disconnect -> null
    TypedFrameType.Data -> Channel.DATA
    TypedFrameType.Handshake -> Channel.HANDSHAKE
}

/**
 * Inverse of toChannel for the two frame types that carry a channel.
 */
internal fun Channel.toType() = when (this) {
    Channel.DATA -> TypedFrameType.Data
    Channel.HANDSHAKE -> TypedFrameType.Handshake
}

/**
 * The standard Client Characteristic Configuration descriptor that switches notifications on.
 */
private val clientCharacteristicConfigurationUUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB")

/**
 * The ATT MTU before any exchange; larger values are requested after connecting.
 */
private const val DEFAULT_MTU = 23
private const val REQUESTED_MTU = 517

@SuppressLint("MissingPermission")
internal class BluetoothClient(
    private val context: Context,
    private val manager: BluetoothClientManager,
    override val genXDispatcher: GenXDispatcher,
    override val antenna: Antenna,
    private val serviceUUID: UUID,
    val bluetoothDevice: BluetoothDevice,
    private val connectRetryCount: Int,
    private val connectRetryDelay: Int,
) : Client {

    override val identifier: String = bluetoothDevice.address
    override val transportType = TransportType.BLE
    override var delegate: ClientDelegate? = null

    @Volatile
    private var gatt: BluetoothGatt? = null
    @Volatile
    private var mtu = DEFAULT_MTU
    private var failedConnectAttempts = 0
    private val channels = ConcurrentHashMap<Channel, ChannelConfig>()

    /**
     * Reception time of the latest advertisement.
     */
    @Volatile
    var latestAdvertisement: Instant? = null
        private set

    private val callback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            logInfo("GenX") { "onConnectionStateChange(): $identifier, status = $status, newState = $newState" }
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                failedConnectAttempts = 0
                if (!gatt.requestMtu(REQUESTED_MTU)) gatt.discoverServices()
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                gatt.close()
                this@BluetoothClient.gatt = null
                channels.clear()
                // A failed attempt is retried after the delay until the retries are used up.
                if (status != BluetoothGatt.GATT_SUCCESS && failedConnectAttempts++ < connectRetryCount) {
                    Handler(Looper.getMainLooper()).postDelayed({ connect() }, connectRetryDelay.toLong())
                } else {
                    genXDispatcher.dispatch { delegate?.onClientDisconnected() }
                    manager.deviceDisconnected(this@BluetoothClient)
                }
            }
        }

        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) this@BluetoothClient.mtu = mtu
            gatt.discoverServices()
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                genXDispatcher.dispatch { delegate?.onClientConnected() }
            } else {
                logWarn("GenX", null) { "onServicesDiscovered(): $identifier, status = ${status.failReasonDescription}" }
                gatt.disconnect()
            }
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            val channel = descriptor.characteristic.uuid.channel() ?: return
            val success = status == BluetoothGatt.GATT_SUCCESS
            if (success) channels[channel]?.enabledNotifications()
            genXDispatcher.dispatch {
                delegate?.onClientDiscoveredChannel(channel, success, if (success) "" else "Enabling notifications failed ($status)")
            }
        }

        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) {
            val channel = characteristic.uuid.channel() ?: return
            val typedFrame = TypedFrame(channel.toType(), value)
            genXDispatcher.dispatch { delegate?.onClientReceivedTypedFrame(typedFrame) ?: typedFrame.close() }
        }

        @Deprecated("Called before API 33")
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            @Suppress("DEPRECATION")
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) onCharacteristicChanged(gatt, characteristic, characteristic.value)
        }
    }

    /**
     * False when no delegate takes the advertisement, so the manager drops this client.
     */
    fun updateAdvertisement(typedFrame: TypedFrame, instant: Instant): Boolean {
        latestAdvertisement = instant
        val currentDelegate = delegate ?: return false.also { typedFrame.close() }
        genXDispatcher.dispatch { currentDelegate.onClientReceivedTypedFrame(typedFrame) }
        return true
    }

    override fun connect() {
        logInfo("GenX") { "connect(): ${bluetoothDevice.info}" }
        gatt = bluetoothDevice.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE)
    }

    override fun disconnect() {
        gatt?.disconnect() ?: genXDispatcher.dispatch { delegate?.onClientDisconnected() }
    }

    override fun discoverChannel(channel: Channel) {
        val currentGatt = gatt
        val config = ChannelConfig(channel, currentGatt?.getService(serviceUUID))
        if (currentGatt == null || config == null) {
            genXDispatcher.dispatch {
                delegate?.onClientDiscoveredChannel(channel, false, "Channel $channel not found")
            }
            return
        }
        channels[channel] = config
        currentGatt.setCharacteristicNotification(config.notifyCharacteristic, true)
        val descriptor = config.notifyCharacteristic.getDescriptor(clientCharacteristicConfigurationUUID)
        val value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            currentGatt.writeDescriptor(descriptor, value)
        } else {
            @Suppress("DEPRECATION")
            descriptor.value = value
            @Suppress("DEPRECATION")
            currentGatt.writeDescriptor(descriptor)
        }
    }

    override fun maximumATTPayloadSize() = mtu - Bluetooth.ATT_HEADER_SIZE_IN_BYTES

    override fun remove() = manager.removeClient(identifier)

    /**
     * Only data and handshake frames travel over GATT; each goes to its channel's write
     * characteristic.
     */
    override fun send(typedFrame: TypedFrame): GenXError? {
        val channel = typedFrame.type.toChannel()
        val payload = typedFrame.payload
        typedFrame.close()
        val config = channel?.let { channels[it] } ?: return GenXError.Bluetooth(BluetoothError.ChannelNotFound)
        val currentGatt = gatt ?: return GenXError.InvalidConnection
        val written = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            currentGatt.writeCharacteristic(config.writeCharacteristic, payload, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) == BluetoothGatt.GATT_SUCCESS
        } else {
            @Suppress("DEPRECATION")
            config.writeCharacteristic.value = payload
            @Suppress("DEPRECATION")
            currentGatt.writeCharacteristic(config.writeCharacteristic)
        }
        return if (written) null else GenXError.InvalidConnection
    }

    override fun close() {
        gatt?.close()
        gatt = null
        channels.clear()
        delegate?.close()
        delegate = null
    }

    override fun toString(): String = "BluetoothClient(identifier=$identifier, antenna=$antenna)"
}
