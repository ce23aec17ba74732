/*
 * Extension helpers that translate between Bluetooth identifiers and the GenX Channel and frame
 * types, and render numeric disconnect and failure codes and device details as log text. A
 * characteristic UUID maps to its channel, a channel maps to the data or handshake frame type, and
 * only those two frame types map back to a channel, while control frames yield null.
 */
package technology.cariad.cat.genx.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice

import java.util.UUID

import technology.cariad.cat.genx.Channel
import technology.cariad.cat.genx.typedframe.TypedFrameType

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
