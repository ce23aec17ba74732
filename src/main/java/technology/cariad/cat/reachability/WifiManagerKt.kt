/*
 * Converts an Android WifiInfo into WifiManager.Wifi. toWifi picks an IPv4 address, preferring the
 * link properties and falling back to the integer ipAddress decoded by toInetAddress, and returns
 * a Wifi only for a usable IPv4 address; every rejection logs and returns null.
 */
package technology.cariad.cat.reachability

import android.net.LinkProperties
import android.net.wifi.WifiInfo
import java.net.Inet4Address
import java.net.InetAddress
import java.nio.ByteBuffer
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.lcclog.logWarn

/**
 * Resolves an IP address from an integer, or null.
 *
 * @param[ipAddress] The IP address as integer.
 * @return Returns the IP address or null.
 */
@Suppress("SwallowedException")
private fun WifiInfo.toInetAddress(ipAddress: Int): InetAddress? {

    if (ipAddress == 0) {
        return null
    }

    // The reversal reads the integer's lowest byte as the first octet: 0x0A01A8C0 gives ByteBuffer
    // bytes 0A 01 A8 C0, reversed to 192.168.1.10.
    var bytes = ByteBuffer.allocate(4).putInt(ipAddress).array()
    bytes = bytes.reversedArray()

    // The buffer always holds four bytes, so any other size is treated as an invalid address.
    if (bytes.size != 4) {
        logWarn("Reachability", null) {
            "resolveInetAddressByInt(): '$ipAddress' has invalid format. -> Return null"
        }
        return null
    }

    return try {
        val address = InetAddress.getByAddress(bytes)
        if (address is Inet4Address) address else null
    } catch (exc: Exception) {
        LCCLog.log(
            LogMessage(
                "Reachability",
                LogLevel.Error,
                { "resolveInetAddressByInt(): Exception while getting network address. -> Return null" },
                exc,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )
        null
    }
}

internal fun WifiInfo.toWifi(linkProperties: LinkProperties?): WifiManager.Wifi? {
    var address: InetAddress?

    // Prefer an IPv4 address of the link properties, fall back to the integer IP address.
    if (linkProperties != null && linkProperties.linkAddresses != null) {
        // The first IPv4 link address wins; IPv6 addresses are skipped, and when none is IPv4 the
        // integer address is used instead.
        address = linkProperties.linkAddresses.map { it.address }.find { it is Inet4Address }

        if (address == null) {
            address = toInetAddress(ipAddress)
        }
    } else {
        address = toInetAddress(ipAddress)
    }

    if (address is Inet4Address && !address.isLoopbackAddress && !address.isAnyLocalAddress) {
        return WifiManager.Wifi(
            ssid = ssid.replace("\"", ""),
            bssid = bssid,
            ipAddress = address,
            dnsSearchDomain = linkProperties?.domains
        )
    }

    logWarn("Reachability", null) {
        "wifi(): ipAddress of wifi info is not available or valid: " +
            "$address -> Return null"
    }

    return null
}
