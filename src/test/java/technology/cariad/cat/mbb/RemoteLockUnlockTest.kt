/*
 * Lock with S-PIN against a local MBB backend: the S-PIN is authorised through the prepare and
 * complete requests (the PIN sent hashed with the challenge), the lock request carries the granted
 * security token, and the pending action is polled until the backend reports it successful.
 */
package technology.cariad.cat.mbb

import android.net.Uri
import android.util.Base64
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.Instant
import java.util.Collections
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import technology.cariad.cat.httpclient.HttpClient
import technology.cariad.cat.httpclient.okhttp.OkHttpRequestManager
import technology.cariad.cat.keystore.FakeAndroidKeyStore
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.remotelockunlock.LockUnlockAction
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.SecurityPINVersion
import technology.cariad.cat.mbbauth.AppInformation
import technology.cariad.cat.mbbauth.AuthenticationManager
import technology.cariad.cat.mbbauth.AuthenticationParameters
import technology.cariad.cat.mbbauth.MBBAuthError
import technology.cariad.cat.observing.LoadableResult
import technology.cariad.cat.observing.handleResultAsync
import technology.cariad.cat.utility.completion.awaitCallback
import technology.cariad.cat.utility.completion.awaitResult
import technology.cariad.cat.utility.result.Success
import technology.cariad.cat.utility.worker.WorkerHandler

@RunWith(RobolectricTestRunner::class)
class RemoteLockUnlockTest {
    private val vin = "WVWZZZ1KZ0P000001"
    private val calls: MutableList<String> = Collections.synchronizedList(mutableListOf())

    private fun b64(json: String) = Base64.encodeToString(json.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    private val jwt = b64("""{"alg":"none"}""") + "." + b64("""{"sub":"user1","vin":"$vin","vbnd":"VW","vctr":"DE"}""") + ".sig"

    private val operationList = """{"operationList":{"vin":"$vin","role":"PRIMARY_USER","status":"ENABLED","serviceInfo":[
        {"serviceId":"rlu_v1","serviceStatus":{"status":"Enabled"},"operation":[
          {"id":"LOCK","permission":"granted","securityPinRequired":true},
          {"id":"G_RQSTAT","permission":"granted"}]}]}}"""

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val path = exchange.requestURI.path
            val body = exchange.requestBody.readBytes().decodeToString()
            calls += "${exchange.requestMethod} $path ${exchange.requestHeaders.getFirst("X-MBBSecToken") ?: exchange.requestHeaders.getFirst("X-SecurityToken") ?: ""} $body".trim()
            val (status, answer) = when {
                path.endsWith("/register/v1") -> 200 to """{"client_id":"cid"}"""
                path.endsWith("/token") -> 200 to """{"access_token":"$jwt","expires_in":3600,"refresh_token":"rt"}"""
                path.endsWith("/operationlist/v3/vehicles/$vin") -> {
                    exchange.responseHeaders.add("ETag", "e1")
                    200 to operationList
                }
                path.endsWith("/vehicles/$vin/services/rlu_v1/operations/LOCK/security-pin-auth-requested") ->
                    200 to """{"securityPinAuthInfo":{"securityToken":"st1","remainingTries":3,"securityPinTransmission":{"challenge":"0102030405060708"}}}"""
                path.endsWith("/security-pin-auth-completed") -> 200 to """{"securityToken":"granted-token"}"""
                path.endsWith("/rlu/v1/VW/DE/vehicles/$vin/lock") -> 202 to """{"rluActionResponse":{"requestId":"r1"}}"""
                path.endsWith("/rlu/v1/VW/DE/vehicles/$vin/requests/r1/status") -> 200 to """{"requestStatusResponse":{"status":"request_successful"}}"""
                else -> 404 to """{"error":{"errorCode":"not.found"}}"""
            }
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(status, answer.length.toLong())
            exchange.responseBody.use { it.write(answer.toByteArray()) }
        }
        start()
    }
    private val baseUri = Uri.parse("http://127.0.0.1:${server.address.port}/")
    private lateinit var manager: AuthenticationManager

    @After
    fun tearDown() {
        manager.shutdown()
        server.stop(0)
    }

    @Test
    fun lockWithSecurePinStartsAPendingActionThatIsPolledToCompletion() {
        FakeAndroidKeyStore.install()
        val context = RuntimeEnvironment.getApplication()
        val httpClient = HttpClient(OkHttpRequestManager(OkHttpClient()))
        manager = AuthenticationManager(
            context = context,
            httpClient = httpClient,
            appInformation = AppInformation(
                "App", "1.0", "uk.co.test", AppInformation.Brand.BENTLEY,
                AppInformation.AppPlatform.GOOGLE, AppInformation.PushPlatform.GOOGLE, "scope"
            ),
            oAuthUrl = baseUri,
            keychainTokenPrefix = "mbb.test",
            stageIdentifier = "test",
            expiredTokenHandler = null,
        )
        assertNull(runBlocking {
            awaitCallback<MBBAuthError> { manager.authenticate(AuthenticationParameters.IdToken("id", "sc2:fal"), "client", WorkerHandler, it) }
        })
        val connector = MBBConnector(
            context = context,
            httpClient = httpClient,
            authenticationManager = manager,
            falBaseUrl = baseUri,
            malBaseUrl = baseUri,
            persistableData = MBBConnector.PersistableData(LoadableResult(SecurityPINVersion.V2, Instant.now()), null),
        )
        val vehicle = Vehicle(connector, vin)
        assertTrue(runBlocking { awaitResult<OperationList, MBBError> { vehicle.operationList.handleResultAsync(it) } } is Success)

        val started = runBlocking {
            awaitResult<LockUnlockAction, MBBError> { vehicle.remoteLockUnlockService.lock("1234", WorkerHandler, it) }
        }
        assertEquals("r1", (started as Success).result.id)
        assertTrue(calls.any { it.startsWith("POST /rolesrights/authorization/v2/security-pin-auth-completed") && it.contains("\"challenge\":\"0102030405060708\"") && it.contains("\"securityToken\":\"st1\"") })
        assertTrue(calls.any { it.startsWith("POST /fs-car/bs/rlu/v1/VW/DE/vehicles/$vin/lock granted-token") || (it.contains("/lock") && it.contains("granted-token")) })

        val coordinator = vehicle.remoteLockUnlockService.coordinator
        println("CALLS1 $calls")
        val deadline = System.currentTimeMillis() + 15_000
        while (coordinator.getPendingActions().isNotEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(100)
        assertTrue(calls.any { it.contains("/requests/r1/status") })
        assertFalse(coordinator.getPendingActions().isNotEmpty())
    }
}
