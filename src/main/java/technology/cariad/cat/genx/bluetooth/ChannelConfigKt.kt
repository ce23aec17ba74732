/*
 * Maps each Channel to the UUIDs of its notify and write characteristics, which ChannelConfig uses
 * to pick characteristics out of a GATT service.
 */
@file:JvmName("ChannelConfigKt")

package technology.cariad.cat.genx.bluetooth

import java.util.UUID
import technology.cariad.cat.genx.Channel

/**
 * The when has no else branch, so adding a Channel value stops compilation until it is mapped here
 * and below.
 */
fun Channel.notifyCharacteristicUUID(): UUID {
    return when (this) {
        Channel.HANDSHAKE -> Bluetooth.handshakeNotifyCharacteristicUUID
        Channel.DATA -> Bluetooth.dataNotifyCharacteristicUUID
    }
}

fun Channel.writeCharacteristicUUID(): UUID {
    return when (this) {
        Channel.HANDSHAKE -> Bluetooth.handshakeWriteCharacteristicUUID
        Channel.DATA -> Bluetooth.dataWriteCharacteristicUUID
    }
}
