/*
 * Jobs against a local MBB backend (127.0.0.1, through the connector's base URLs): lock with S-PIN —
 * the S-PIN authorised through the prepare and complete requests, the PIN sent hashed with the
 * challenge, the lock request carrying the granted security token, and the pending action polled
 * until the backend reports it successful — the vehicle status report loaded and decoded by its
 * MBB field ids, trips fetched under the trip data operation, pending action status requests named
 * by their service's action status operation, an operation list fetched under its own VIN, and a
 * plug-and-charge job that a push reports failed ending among the failed pending actions.
 */
package technology.cariad.cat.mbb

import android.net.Uri
import android.os.Bundle
import android.util.Base64
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.time.Instant
import java.util.Date
import java.util.Collections
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.json.JSONObject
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
import technology.cariad.cat.mbb.common.RemoteAction
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.plugandcharge.PlugAndChargeAction
import technology.cariad.cat.mbb.remotebatterycharge.RemoteBatteryChargeAction
import technology.cariad.cat.mbb.remotebatterycharge.RemoteBatteryChargeActionStatusRequest
import technology.cariad.cat.mbb.remotebatterycharge.RemoteBatteryChargeActionType
import technology.cariad.cat.mbb.remotestart.RemoteStartAction
import technology.cariad.cat.mbb.remotestart.RemoteStartActionStatusRequest
import technology.cariad.cat.mbb.remotetripstatistics.Trip
import technology.cariad.cat.mbb.remotetripstatistics.TripType
import technology.cariad.cat.mbb.remotelockunlock.LockUnlockAction
import technology.cariad.cat.mbb.status.ClampStatus
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.SecurityPINVersion
import technology.cariad.cat.mbbauth.AppInformation
import technology.cariad.cat.mbbauth.AuthenticationManager
import technology.cariad.cat.mbbauth.AuthenticationParameters
import technology.cariad.cat.mbbauth.MBBAuthError
import technology.cariad.cat.observing.LoadableResult
import technology.cariad.cat.observing.handleResultAsync
import technology.cariad.cat.push.PushNotificationManager
import technology.cariad.cat.utility.completion.awaitCallback
import technology.cariad.cat.utility.completion.awaitResult
import technology.cariad.cat.utility.measurement.DistanceUnit
import technology.cariad.cat.utility.result.Success
import technology.cariad.cat.utility.worker.WorkerHandler

/**
 * Every test builds its vehicle through vehicle(), which also sets manager, so tearDown can always
 * shut it down. All HTTP traffic goes to the in-process server below and is recorded in calls.
 */
@RunWith(RobolectricTestRunner::class)
class MBBBackendTest {
    /**
     * Every stubbed route is keyed on this VIN, so a request for any other VIN falls through to
     * the 404 route.
     */
    private val vin = "WVWZZZ1KZ0P000001"
    /**
     * The server handler appends from its own thread while the test thread reads, so the list is
     * synchronized.
     */
    private val calls: MutableList<String> = Collections.synchronizedList(mutableListOf())

    /**
     * URL-safe Base64 without padding or line breaks, the encoding of JWT segments.
     */
    private fun b64(json: String) = Base64.encodeToString(json.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    /**
     * A three-part access token with alg none and a literal sig part. Its payload names the test
     * VIN and the VW and DE values that also appear in every stubbed business path.
     */
    private val jwt = b64("""{"alg":"none"}""") + "." + b64("""{"sub":"user1","vin":"$vin","vbnd":"VW","vctr":"DE"}""") + ".sig"

    /**
     * Operation list served for the VIN. LOCK in rlu_v1 needs the S-PIN, while G_RQSTAT, G_SVDATA
     * and G_DATA are granted without it. Services such as rbatterycharge_v1 have no entry at all.
     */
    private val operationList = """{"operationList":{"vin":"$vin","role":"PRIMARY_USER","status":"ENABLED","serviceInfo":[
        {"serviceId":"rlu_v1","serviceStatus":{"status":"Enabled"},"operation":[
          {"id":"LOCK","permission":"granted","securityPinRequired":true},
          {"id":"G_RQSTAT","permission":"granted"}]},
        {"serviceId":"statusreport_v1","serviceStatus":{"status":"Enabled"},"operation":[
          {"id":"G_SVDATA","permission":"granted"}]},
        {"serviceId":"trip_statistic_v1","serviceStatus":{"status":"Enabled"},"operation":[
          {"id":"G_DATA","permission":"granted"}]}]}}"""

    /**
     * Port 0 lets the OS pick a free port, and backlog 0 keeps the default. The server starts when
     * the test instance is created, before any test method runs.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // One context for "/" takes every path, so routing happens in the when below by path
        // suffix.
        createContext("/") { exchange ->
            val path = exchange.requestURI.path
            // The body is read before answering so POST payloads can be logged. A request without
            // a body gives an empty string.
            val body = exchange.requestBody.readBytes().decodeToString()
            // Each entry is method, path, security token and body, joined by spaces and trimmed. A
            // GET with neither token nor body becomes "GET /path". A POST with a body but no token
            // keeps a double space, as in "POST .../security-pin-auth-completed  {...}".
            calls += "${exchange.requestMethod} $path ${exchange.requestHeaders.getFirst("X-MBBSecToken") ?: exchange.requestHeaders.getFirst("X-SecurityToken") ?: ""} $body".trim()
            // Branches are tried from top to bottom, and the first matching suffix answers.
            // Anything unmatched gets a 404 with an error body.
            val (status, answer) = when {
                path.endsWith("/register/v1") -> 200 to """{"client_id":"cid"}"""
                // Every token request, whatever its grant, gets the same access token and the
                // refresh token rt, valid for 3600 seconds.
                path.endsWith("/token") -> 200 to """{"access_token":"$jwt","expires_in":3600,"refresh_token":"rt"}"""
                // The ETag e1 is the same tag the status-request test passes when it builds its
                // own OperationList.
                path.endsWith("/operationlist/v3/vehicles/$vin") -> {
                    exchange.responseHeaders.add("ETag", "e1")
                    200 to operationList
                }
                // First S-PIN step for LOCK. It hands out the interim token st1 and the challenge
                // that the PIN hash must include.
                path.endsWith("/vehicles/$vin/services/rlu_v1/operations/LOCK/security-pin-auth-requested") ->
                    200 to """{"securityPinAuthInfo":{"securityToken":"st1","remainingTries":3,"securityPinTransmission":{"challenge":"0102030405060708"}}}"""
                // Second S-PIN step. The backend answers with granted-token, which the lock
                // request must then carry.
                path.endsWith("/security-pin-auth-completed") -> 200 to """{"securityToken":"granted-token"}"""
                // A 202 with requestId r1 starts the pending action whose status is then polled.
                path.endsWith("/rlu/v1/VW/DE/vehicles/$vin/lock") -> 202 to """{"rluActionResponse":{"requestId":"r1"}}"""
                // The status of r1 is successful on the first poll, so the pending action can
                // finish at once.
                path.endsWith("/rlu/v1/VW/DE/vehicles/$vin/requests/r1/status") -> 200 to """{"requestStatusResponse":{"status":"request_successful"}}"""
                // Only the shortTerm trip type has a route, and its single trip has the ID t1.
                path.endsWith("/tripstatistics/v1/VW/DE/vehicles/$vin/tripdata/shortTerm") ->
                    200 to """{"tripDataList":{"tripData":[{"tripID":"t1","tripType":"shortTerm","mileage":12}]}}"""
                // The report holds fields the test reads, one field id that no assertion reads, a
                // block with one field, and block 0x04 with no field list. Decoding must succeed
                // over all of them.
                path.endsWith("/vsr/v1/VW/DE/vehicles/$vin/status") -> 200 to """{"StoredVehicleDataResponse":{"vin":"$vin","vehicleData":{"data":[
                    {"id":"0x01","field":[
                      {"id":"0x0101010002","value":"12345","unit":"km"},
                      {"id":"0x0301030005","value":"420"},
                      {"id":"0x030103000A","value":"55"},
                      {"id":"0x9999999999","value":"1"}]},
                    {"id":"0x03","field":[{"id":"0x0301080001","value":"off"}]},
                    {"id":"0x04"}]}}}"""
                else -> 404 to """{"error":{"errorCode":"not.found"}}"""
            }
            exchange.responseHeaders.add("Content-Type", "application/json")
            // The bodies are ASCII, so their character count is the byte count this header
            // announces.
            exchange.sendResponseHeaders(status, answer.length.toLong())
            // use closes the response body, which ends the exchange.
            exchange.responseBody.use { it.write(answer.toByteArray()) }
        }
        start()
    }
    /**
     * The OAuth URL and both connector base URLs point here, so every request lands on this
     * server.
     */
    private val baseUri = Uri.parse("http://127.0.0.1:${server.address.port}/")
    private lateinit var manager: AuthenticationManager

    @After
    fun tearDown() {
        // stop(0) closes the server without waiting for exchanges still in progress.
        manager.shutdown()
        server.stop(0)
    }

    private fun vehicle(): Vehicle {
        // Robolectric has no Android key store, so the fake one is installed before the manager
        // and connector are built.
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
        // Authentication must finish without error before the connector is built. Its register and
        // token requests hit the stubs above.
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
        // The operation list is loaded first, so later permission checks see the list served
        // above. A failed load stops the test here.
        assertTrue(runBlocking { awaitResult<OperationList, MBBError> { vehicle.operationList.handleResultAsync(it) } } is Success)
        return vehicle
    }

    @Test
    fun lockWithSecurePinStartsAPendingActionThatIsPolledToCompletion() {
        val vehicle = vehicle()

        // Locking sends the S-PIN requested and completed calls, then the lock request. The result
        // is the action from the 202 answer.
        val started = runBlocking {
            awaitResult<LockUnlockAction, MBBError> { vehicle.remoteLockUnlockService.lock("1234", WorkerHandler, it) }
        }
        // r1 is the requestId from the 202 lock answer.
        assertEquals("r1", (started as Success).result.id)
        // The PIN goes out as SHA-512 over the PIN bytes followed by the challenge bytes.
        val hash = MessageDigest.getInstance("SHA-512").digest(byteArrayOf(0x12, 0x34, 1, 2, 3, 4, 5, 6, 7, 8))
            .joinToString("") { "%02X".format(it) }
        // PIN 1234 enters the hash as the two bytes 0x12 0x34, and the challenge 0102030405060708
        // as bytes 1 to 8. The digest is written as uppercase hex. The interim token st1 travels
        // in the body, and there is no token header, hence the two spaces.
        assertTrue(calls.contains(
            "POST /rolesrights/authorization/v2/security-pin-auth-completed  " +
                """{"securityPinAuthentication":{"securityPin":{"challenge":"0102030405060708","securityPinHash":"$hash"},"securityToken":"st1"}}"""
        ))
        // The lock request carries granted-token, not st1, in its token header, and it has no
        // body.
        assertTrue(calls.contains("POST /bs/rlu/v1/VW/DE/vehicles/$vin/lock granted-token"))

        val coordinator = vehicle.remoteLockUnlockService.coordinator
        // A 15 second bound makes a pending action that never ends fail the test instead of
        // hanging it.
        val deadline = System.currentTimeMillis() + 15_000
        while (coordinator.getPendingActions().isNotEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(100)
        // The status route must have been hit, so the pending action ended through a status poll.
        assertTrue(calls.any { it.contains("/requests/r1/status") })
        assertFalse(coordinator.getPendingActions().isNotEmpty())
    }

    @Test
    fun plugAndChargeJobThatAPushReportsFailedEndsAsFailed() {
        val service = vehicle().plugAndChargeService
        // start must accept j1 as a pending action. The push below names the same VIN and
        // actionId.
        assertTrue(runBlocking { service.coordinator.start(PlugAndChargeAction("j1", "p1", PlugAndChargeAction.Status.PENDING)) })
        // The push goes through the app-wide dispatcher with task failed for j1. The test then
        // expects j1 among the failed pending actions.
        PushNotificationManager.dispatchPushNotification(RuntimeEnvironment.getApplication(), Bundle().apply {
            putString("service", "pnc_v1"); putString("vin", vin); putString("task", "failed"); putString("actionId", "j1")
        })
        val deadline = System.currentTimeMillis() + 15_000
        // Same 15 second bound as the lock test, here waiting for the failed list to fill.
        while (service.coordinator.getFailedPendingActions().isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(100)
        // single() also fails the test if more than one failed action is listed.
        assertEquals(PlugAndChargeAction.Status.FAILED, (service.coordinator.getFailedPendingActions().single() as PlugAndChargeAction).status)
    }

    @Test
    fun vehicleStatusReportIsLoadedAndDecoded() {
        val report = runBlocking { vehicle().vehicleStatusReportService.awaitReport() }
        val status = (report as Success).result
        // The report request is a plain GET with no security token and no body.
        assertTrue(calls.contains("GET /bs/vsr/v1/VW/DE/vehicles/$vin/status"))
        // The mileage field carries the unit km, so converting to kilometres returns 12345
        // unchanged.
        assertEquals(12345.0, status.mileage!!.convertTo(DistanceUnit.KILOMETER), 0.0)
        // The 420 field has no unit, yet the decoded range reads 420 in kilometres.
        assertEquals(420.0, status.totalRange!!.convertTo(DistanceUnit.KILOMETER), 0.0)
        assertEquals(55, status.fuelLevelInPercent)
        assertEquals(ClampStatus.OFF, status.clampStatus)
        // No field of the stubbed report yields a state of charge, so it stays null and the decode
        // still succeeds.
        assertNull(status.stateOfChargeInPercent)
    }

    @Test
    fun tripsAreFetchedUnderTheTripDataOperation() {
        val vehicle = vehicle()
        // The served list grants G_DATA under trip_statistic_v1, and the service reports the
        // operation available.
        assertTrue(vehicle.remoteTripStatisticsService.isOperationAvailable())

        val trips = runBlocking {
            // The range runs from the epoch to now. SHORT_TERM must reach the shortTerm path, the
            // only trip route.
            awaitResult<List<Trip>, MBBError> { vehicle.remoteTripStatisticsService.requestTrips(TripType.SHORT_TERM, Date(0), Date(), WorkerHandler, it) }
        }
        // The single trip from the stubbed list arrives with its ID.
        assertEquals(listOf("t1"), (trips as Success).result.map { it.tripID })
    }

    @Test
    fun pendingActionStatusRequestsGoUnderTheirServicesActionStatusOperation() {
        val connector = vehicle().mbbConnector
        // Built locally from the same JSON and ETag the server sends, so no request is needed for
        // it.
        val list = OperationList(JSONObject(operationList), "e1")

        // Neither rbatterycharge_v1 nor rstart_v1 appears in this list, yet the identifiers are
        // still built from their service ids.
        val charge = RemoteBatteryChargeActionStatusRequest(
            connector, list, RemoteBatteryChargeAction("c1", RemoteBatteryChargeActionType.START, RemoteAction.State.QUEUED, null)
        )
        val start = RemoteStartActionStatusRequest(
            connector, list, RemoteStartAction("s1", RemoteStartAction.Type.START, RemoteStartAction.State.QUEUED)
        )
        // The identifier is MBBConnector, the service id and ACTION_REQUEST_STATUS, joined by
        // dots. The test compares only these strings.
        assertEquals("MBBConnector.rbatterycharge_v1.ACTION_REQUEST_STATUS", charge.requestIdentifier)
        assertEquals("MBBConnector.rstart_v1.ACTION_REQUEST_STATUS", start.requestIdentifier)
    }

    @Test
    fun operationListIsFetchedUnderTheVehiclesOwnVin() {
        // The second vehicle has another VIN but shares the first vehicle's connector and so its
        // authentication.
        val other = Vehicle(vehicle().mbbConnector, "WVWZZZ1KZ0P000002")

        // The server answers this VIN with a 404, so the result is ignored. Only the request path
        // matters.
        runBlocking { awaitResult<OperationList, MBBError> { other.operationList.handleResultAsync(it) } }

        // On failure the whole call log is the message, showing which paths went out instead.
        assertTrue(calls.toString(), calls.contains("GET /rolesrights/operationlist/v3/vehicles/WVWZZZ1KZ0P000002"))
    }
}
