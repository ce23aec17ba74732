/*
 * Builds the JSON connection request that announces this device's TCP listening endpoint, identity
 * and enabled capabilities, plus a helper that nests a message under the REMOTEHMI key.
 */
package technology.cariad.cat.rhmi.discovery.legacy

import android.content.Context
import java.net.InetAddress
import java.net.ServerSocket
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject
import technology.cariad.cat.rhmi.manager.RhmiManager
import technology.cariad.cat.rhmi.util.putOrLog

/**
 * Creates a JSON object to make a request on the TCP socket.
 * @param context           The Application context.
 * @param incomingSocketTCP The socket.
 * @param localAddress      The address for the socket.
 * @return                  The JSON payload.
 */
fun createConnectionRequest(
    context: Context,
    incomingSocketTCP: ServerSocket,
    localAddress: InetAddress
): JSONObject {
    // Lists RHMI and HMISDK as far as RhmiManager reports them enabled; with neither enabled, the
    // array is sent empty.
    val capabilities = JSONArray().apply {
        if (RhmiManager.isRhmiEnabled()) {
            put("RHMI")
        }
        if (RhmiManager.isHmiSdkEnabled()) {
            put("HMISDK")
        }
    }

    // Get device id from shared preferences.
    val sharedPreferences = context.getSharedPreferences("RHMIService", Context.MODE_PRIVATE)
    var deviceID = sharedPreferences.getString("deviceID", null)
    // The first call creates a random UUID and stores it, so later requests reuse the same id;
    // apply writes asynchronously, but the local value is used right away.
    if (deviceID == null) {
        val newDeviceID = UUID.randomUUID().toString()
        with (sharedPreferences.edit()) {
            putString("deviceID", newDeviceID)
            apply()
        }
        deviceID = newDeviceID
    }

    return JSONObject()
        .putOrLog("requestConnection", "type")
        .putOrLog(localAddress.hostAddress, "IP")
        .putOrLog(incomingSocketTCP.localPort, "port")
        .putOrLog(RhmiManager.carModel, "deviceName")
        .putOrLog(deviceID, "uuid")
        .putOrLog(RhmiManager.oem.identifier(), "oem")
        .putOrLog(capabilities, "capabilities")
}

/**
 * Wraps a given JSON object under the `REMOTEHMI` key:
 * ```
 * {"REMOTEHMI": <RHMI message>}
 * ```
 */
fun wrapRemoteHmi(data: JSONObject): JSONObject {
    return JSONObject().putOrLog(data, "REMOTEHMI")
}
