@file:JvmName("WifiKt")

package technology.cariad.cat.genx.wifi

import java.net.InetAddress

internal fun Wifi?.isCarWifi(): Boolean = this?.ipAddress?.getIpRange() == CAR_WIFI_RANGE

internal fun InetAddress.getIpRange(): String? = this.hostAddress?.substringBeforeLast(".")

const val CAR_WIFI_RANGE = "10.174.189"
const val DEFAULT_MAC_ADDRESS = "02:00:00:00:00:00"
