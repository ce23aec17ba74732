/*
 * Binds a Channel to the two GATT characteristics it uses in a service. The companion invoke finds
 * the notify and write characteristics by the channel's UUIDs. It returns a config only when both
 * are present. The config then records, through enabledNotifications(), that notifications have
 * been switched on. That flag starts false and this code only ever sets it to true.
 */
package technology.cariad.cat.genx.bluetooth

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import kotlin.jvm.Volatile
import technology.cariad.cat.genx.Channel
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.lcclog.logWarn

/**
 * The enabled flag is a primary-constructor property of a data class, so it takes part in equals,
 * hashCode and copy. Two configs with the same channel and characteristics therefore compare
 * unequal once only one has been enabled. The flag is volatile, so a write on one thread is seen
 * by readers on other threads.
 */
internal data class ChannelConfig(
    val channel: Channel,
    val notifyCharacteristic: BluetoothGattCharacteristic,
    val writeCharacteristic: BluetoothGattCharacteristic,
    @Volatile private var _notifyCharacteristicEnabled: Boolean = false,
) {

    val notifyCharacteristicEnabled: Boolean
        get() = _notifyCharacteristicEnabled

    internal fun enabledNotifications() {
        val message = LogMessage(
            "GenX",
            LogLevel.Debug,
            { "enabledNotifications(): Notifications enabled for channel '${channel}'" },
            null,
            this.correctedClassFromThisDoNotUse(),
            Thread.currentThread().name,
        )
        LCCLog.log(message)
        // The flag is set after logging, and nothing here resets it, so the state only moves one
        // way for this instance.
        _notifyCharacteristicEnabled = true
    }

    companion object {
        operator fun invoke(
            channel: Channel,
            service: BluetoothGattService?,
        ): ChannelConfig? {
            // firstOrNull takes the first characteristic whose UUID matches. A null service or a
            // null characteristics list makes the result null.
            val notifyCharacteristic =
                service?.characteristics?.firstOrNull { it.uuid == channel.notifyCharacteristicUUID() }
            val writeCharacteristic =
                service?.characteristics?.firstOrNull { it.uuid == channel.writeCharacteristicUUID() }
            return if (notifyCharacteristic != null && writeCharacteristic != null) {
                ChannelConfig(
                    channel = channel,
                    notifyCharacteristic = notifyCharacteristic,
                    writeCharacteristic = writeCharacteristic
                )
            } else {
                // Each flag in the warning names a cause. The service flag is true when the
                // service is null. The characteristic flags are true only when a service existed
                // but lacked that characteristic, so with a null service both read false.
                this.logWarn("GenX", null) {
                    "ChannelConfig($channel): Either service (${service == null}), " +
                            "notifyCharacteristic (${service != null && notifyCharacteristic == null}) " +
                            "or writeCharacteristic (${service != null && writeCharacteristic == null}) is null -> Return 'null'."
                }
                null
            }
        }
    }
}
