/*
 * Turns callback-based connector calls into suspend functions through awaitCallback, for id-token
 * login, URL format registration, logout and report loading. It also wraps errors as
 * RemoteServicesError, builds vehicles and requests an environment-specific token.
 */
package uk.co.obtenix.mybentley.common.data

import technology.cariad.cat.utility.error.SDKError
import android.content.Context
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import technology.cariad.cat.idk.token.JWTToken
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.ServiceWithReport
import technology.cariad.cat.mbb.Vehicle
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.observing.reload
import technology.cariad.cat.mbbauth.AuthenticationToken
import technology.cariad.cat.utility.json.JSONSerializable
import kotlin.coroutines.suspendCoroutine
import technology.cariad.cat.utility.completion.awaitCallback
import technology.cariad.cat.utility.worker.WorkerHandler
import technology.cariad.cat.utility.result.Result
import uk.co.obtenix.mybentley.BentleyApplication
import uk.co.obtenix.mybentley.device.DeviceConfiguration
import uk.co.obtenix.mybentley.errorhandling.RemoteServicesError

fun MBBError.toRemoteServicesError(): RemoteServicesError? {
    return RemoteServicesError.MBB(this)
}

/**
 * Logs in with the token's raw value. The device name is cut to its first 100 characters, and
 * shorter names pass unchanged.
 */
internal suspend fun MBBConnector.connectWithToken(context: Context, token: JWTToken) = awaitCallback {
    loginWithIdToken(
        idToken = token.rawValue,
        clientName = DeviceConfiguration.getDeviceName(context).take(100),
        completion = it
    )
}

/**
 * Switches to Dispatchers.Default and registers the Mal URL format for uri, which defaults to
 * malBaseUrl.
 */
internal suspend fun MBBConnector.deregisterPushToken(uri: Uri = malBaseUrl) = withContext(Dispatchers.Default) {
    awaitCallback {
        // NEEDS core: MBBConnector.URLFormat.Mal is internal in the mbb library.
        registerUrlFormat(MBBConnector.URLFormat.Mal(uri), completion = it)
    }
}

/**
 * Returns null when vin is null. Otherwise it deserializes from jsonObject, and it falls back to a
 * bare vehicle built from the VIN when jsonObject or that result is null.
 */
fun Vehicle.Companion.createVehicle(jsonObject: JSONObject?, vin: String?, mbbConnector: MBBConnector): Vehicle? {
    return vin?.let { validVin ->
        jsonObject?.let {
            Vehicle.deserialize(mbbConnector, it)
        }?: Vehicle(mbbConnector, validVin)
    }
}

fun MBBConnector.configureEnvironment(resultHandler: (Result<AuthenticationToken, MBBError>) -> Unit) {
    // The label is "t2-s_e:harman" when Harman is enabled, and "t2-s_e:here_sparta" otherwise.
    val flavourLabel = "t2-s_e:" + if (BentleyApplication.isHarmanEnabled) "harman" else "here_sparta"

    // Delivered on a worker: PoiSync's callers wait for the token on the main thread (runBlocking).
    requestToken(flavourLabel, WorkerHandler) { result ->
        // requestToken delivers the AuthenticationToken of checkScopeAuthentication.
        @Suppress("UNCHECKED_CAST")
        resultHandler(result as Result<AuthenticationToken, MBBError>)
    }
}

suspend fun <Report : JSONSerializable> ServiceWithReport<Report>.awaitLoadable(): Result<Report, MBBError> =
    suspendCoroutine { continuation ->
        // Reloads the report loadable and resumes with the result it delivers.
        loadable.reload(continuation, false)
    }

suspend fun MBBConnector.revokeToken() = withContext(Dispatchers.Default) {
    awaitCallback {
        logout(completion = it)
    }
}
