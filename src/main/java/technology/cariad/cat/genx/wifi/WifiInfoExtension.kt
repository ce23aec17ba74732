/*
 * Builds a Wifi value from a WifiInfo and optional link data. The IPv4 address is taken from the
 * link properties first, and the deprecated integer ipAddress is decoded only as a fallback. If
 * the address is missing, loopback or wildcard, the result is null and a warning is logged.
 */
package technology.cariad.cat.genx.wifi

import android.net.LinkProperties
import android.net.Network
import android.net.wifi.WifiInfo
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.lcclog.logWarn
import java.nio.ByteBuffer
import java.net.Inet4Address
import java.net.InetAddress

/**
 * The integer holds the first octet in its low byte, while ByteBuffer gives big-endian bytes, so
 * they are reversed. E.g. 0x0100A8C0 gives 01 00 A8 C0, reversed to C0 A8 00 01, which is
 * 192.168.0.1.
 */
@Suppress("DEPRECATION")
private fun WifiInfo.resolveInetAddressByInt(ipAddress: Int): InetAddress? =
    if (ipAddress == 0) {
        logWarn("GenX_Wifi") { "resolveInetAddressByInt(): '$ipAddress' has invalid format. -> Return null" }
        null
    } else
        ByteBuffer
            .allocate(4)
            .putInt(ipAddress)
            .array()
            .reversedArray()
            .let { bytes ->
                if (bytes.size == 4) {
                    try {
                        InetAddress.getByAddress(bytes) as? Inet4Address
                    } catch (exception: Throwable) {
                        // Any failure is logged at Error and turned into null, so the caller never
                        // sees an exception.
                        LCCLog.log(
                            LogMessage(
                                "GenX_Wifi",
                                LogLevel.Error,
                                { "resolveInetAddressByInt(): Exception while getting network address. -> Return null" },
                                exception,
                                correctedClassFromThisDoNotUse(),
                                Thread.currentThread().name
                            )
                        )
                        null
                    }
                } else {
                    // The buffer always holds four bytes, so any other size is treated as an
                    // invalid address and ends here.
                    logWarn("GenX_Wifi") { "resolveInetAddressByInt(): '$ipAddress' has invalid format. -> Return null" }
                    null
                }
            }

@Suppress("DEPRECATION")
internal fun WifiInfo.wifi(linkProperties: LinkProperties?, network: Network?): Wifi? {

    // Prefers the first IPv4 link address and ignores IPv6 ones. The integer is used only when
    // linkProperties is null or has no IPv4 entry.
    val ipAddress = run {
        linkProperties
            ?.linkAddresses
            ?.map { it.address }
            ?.filterIsInstance<Inet4Address>()
            ?.firstOrNull()
            ?: resolveInetAddressByInt(this.ipAddress)
    }

    // The is-check narrows the type, because the fallback returns a plain InetAddress.
    return if (ipAddress != null
        && ipAddress is Inet4Address
        && !ipAddress.isLoopbackAddress
        && !ipAddress.isAnyLocalAddress
    ) {
        // Removes the double quotes that WifiInfo puts around UTF-8 names, so "Home" in quotes
        // becomes Home. dnsSearchDomain stays null when there is no link data.
        Wifi(
            ssid = ssid.replace("\"", ""),
            ipAddress = ipAddress,
            dnsSearchDomain = linkProperties?.domains,
            network = network,
            bssid = bssid
        )
    } else {
        logWarn("GenX_Wifi") { "wifi(): ipAddress of wifi info is not available or valid: $ipAddress -> Return null" }
        null
    }
}
