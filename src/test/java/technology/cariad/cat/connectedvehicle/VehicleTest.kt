/*
 * Tests of a connected vehicle against a backend answered by Ktor's MockEngine: its capability
 * list loads and findCapability finds what it offers, a capability's status data loads and
 * decodes (also with a field the model does not declare), a pending action is followed until a
 * push reports its outcome, and the vehicle's state serializes and restores without the network.
 * The parking position loads through its capability, and a valet alert configuration without a
 * definition serializes to JSON that reads back.
 */
package technology.cariad.cat.connectedvehicle

import android.os.Bundle
import io.ktor.client.HttpClient
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.respond
import io.ktor.client.engine.mock.respondError
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.headersOf
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import technology.cariad.cat.capabilities.VehicleCapabilities
import technology.cariad.cat.capabilities.definitions.Charging as ChargingCapability
import technology.cariad.cat.capabilities.definitions.Climatisation as ClimatisationCapability
import technology.cariad.cat.connectedvehicle.alerts.valetalert.ValetAlertConfiguration
import technology.cariad.cat.connectedvehicle.vehicleaction.VehicleAction
import technology.cariad.cat.connectedvehicle.vehicleaction.VehicleActionCoordinatorRetryOption
import technology.cariad.cat.mnpparser.MNPParser
import technology.cariad.cat.observing.Loadable
import technology.cariad.cat.observing.reload
import technology.cariad.cat.observing.value
import technology.cariad.cat.push.PushNotificationManager
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success

@RunWith(RobolectricTestRunner::class)
class VehicleTest {
    private val vin = "WBA0000000001"
    /**
     * Each request's path, plus ?jobs= and its value when that parameter is present, in the order
     * the calls reach the mock, so tests can check which calls were made and in what order.
     */
    private val requests = mutableListOf<String>()
    /**
     * Once set to anything but OK, every later request gets that status with an error body,
     * whatever its path.
     */
    private var statusCode = HttpStatusCode.OK
    /**
     * Spliced into the chargingStatus value of the default answer, so a test can add fields the
     * model does not declare.
     */
    private var chargingStatusExtra = ""

    /**
     * Charging, predictiveMaintenance, parkingPosition and tripStatistics are enabled;
     * climatisation is disabled with DeactivatedByActiveVehicleUser. Only parkingPosition lists an
     * operation, getParkingposition.
     */
    private val capabilities = Json.decodeFromString(
        VehicleCapabilities.serializer(),
        """{"vin":"$vin","capabilities":{
            "charging":{"id":"charging","userDisablingAllowed":false,"isEnabled":true,"status":[],"operations":{}},
            "climatisation":{"id":"climatisation","userDisablingAllowed":false,"isEnabled":false,"status":["DeactivatedByActiveVehicleUser"],"operations":{}},
            "predictiveMaintenance":{"id":"predictiveMaintenance","userDisablingAllowed":false,"isEnabled":true,"status":[],"operations":{}},
            "parkingPosition":{"id":"parkingPosition","userDisablingAllowed":false,"isEnabled":true,"status":[],
                "operations":{"getParkingposition":{"id":"getParkingposition","scopes":[]}}},
            "tripStatistics":{"id":"tripStatistics","userDisablingAllowed":false,"isEnabled":true,"status":[],"operations":{}}}}"""
    )

    /**
     * The first matching branch wins: an error status set by a test overrides every route, then
     * predictions, parkingposition and pendingrequests paths are matched, and any other path gets
     * the charging selective status body.
     */
    private val backend = MockEngine { request ->
        requests += request.url.encodedPath + (request.url.parameters["jobs"]?.let { "?jobs=$it" } ?: "")
        val json = headersOf(HttpHeaders.ContentType, "application/json")
        when {
            statusCode != HttpStatusCode.OK -> respondError(statusCode, """{"error":"down"}""", json)
            request.url.encodedPath.contains("/predictions/") -> respond(
                """{"data":{"predictions":[{"id":"p-1","type":"oilChange"}]}}""",
                headers = json
            )
            request.url.encodedPath.endsWith("/parkingposition") -> respond(
                """{"data":{"lat":53.1,"lon":-2.4,"carCapturedTimestamp":"2026-01-01T09:00:00Z"}}""",
                headers = json
            )
            // Three pending requests: climatisation start in progress, and two queued
            // auxiliaryHeating requests whose operations are start and timers; the last test
            // checks which feature each one lands in.
            request.url.encodedPath.endsWith("/pendingrequests") -> respond(
                """{"data":[{"id":"bff-1","vcfRequestId":"vcf-1","capability":"climatisation","operation":"start",
                    "httpMethod":"POST","status":"in_progress","queuedOperation":null,"path":null,"body":null,
                    "timestamp":"2026-01-01T10:00:00Z"},
                    {"id":"bff-2","vcfRequestId":"vcf-2","capability":"auxiliaryHeating","operation":"start",
                    "httpMethod":"POST","status":"queued","queuedOperation":null,"path":null,"body":null,
                    "timestamp":"2026-01-01T10:01:00Z"},
                    {"id":"bff-3","vcfRequestId":"vcf-3","capability":"auxiliaryHeating","operation":"timers",
                    "httpMethod":"PUT","status":"queued","queuedOperation":null,"path":null,"body":null,
                    "timestamp":"2026-01-01T10:02:00Z"}]}""",
                headers = json
            )
            else -> respond(
                """{"charging":{
                    "batteryStatus":{"value":{"carCapturedTimestamp":"2026-01-01T10:00:00Z","currentSOC_pct":80,
                        "cruisingRangeElectric_km":300,"navigationTargetSOC_pct":null}},
                    "chargingSettings":null,"plugStatus":null,"chargeMode":null,
                    "chargingStatus":{"value":{"carCapturedTimestamp":"2026-01-01T10:05:00Z","chargingState":"charging"$chargingStatusExtra}}}}""",
                headers = json
            )
        }
    }

    /**
     * The client runs over the mock engine with retries on network errors; the lambdas hand back a
     * fixed token and the capability list decoded above without any HTTP call.
     */
    private val connector = ConnectedVehicle.Connector(
        HttpClientWrapper.Ktor(HttpClient(backend)),
        android.net.Uri.parse("https://bff.example/"),
        setOf(VehicleActionCoordinatorRetryOption.networkErrors),
        { Success("token") },
        "en-GB",
        "device-1",
        { Success(capabilities) },
        RuntimeEnvironment.getApplication()
    )

    /**
     * reload takes the continuation as its callback, so suspendCoroutine resumes with the Result
     * it reports and runBlocking waits for it.
     */
    private fun <T> load(loadable: Loadable<T, ConnectedVehicle.Error>): Result<T, ConnectedVehicle.Error> =
        runBlocking { suspendCoroutine { loadable.reload(it, true) } }

    /**
     * The capability loader returns directly, so loading the list adds nothing to requests and
     * each test starts with an empty request log.
     */
    private fun vehicleWithCapabilities() = Vehicle(vin, connector, MNPParser::parseNotification).also {
        assertTrue(load(it.userCapabilities.data) is Success)
    }

    @Test
    fun capabilityListLoadsAndFindCapabilityFindsWhatTheVehicleOffers() {
        val vehicle = Vehicle(vin, connector)
        // Before the capability list is loaded, findCapability finds nothing, even for a
        // capability the list holds.
        assertNull(vehicle.findCapability(ChargingCapability.Id))

        assertTrue(load(vehicle.userCapabilities.data) is Success)

        assertEquals(ChargingCapability.Id, vehicle.findCapability(ChargingCapability.Id)!!.identifier)
        // Lights is not in the list, so it stays null after the load.
        assertNull(vehicle.findCapability(technology.cariad.cat.capabilities.definitions.Lights.Id))
    }

    @Test
    fun capabilityStatusDataLoadsAndDecodes() {
        val vehicle = vehicleWithCapabilities()

        val data = (load(vehicle.charging.data) as Success).result

        // Loading charging data first fetches the pending requests, then the selective status with
        // jobs=charging.
        assertEquals(listOf("/vehicle/v1/vehicles/$vin/pendingrequests", "/vehicle/v1/vehicles/$vin/selectivestatus?jobs=charging"), requests)
        // currentSOC_pct must decode into currentStateOfCharge, with present values wrapped in
        // Either.Value.
        assertEquals(80, (data.batteryStatus as Either.Value).value.currentStateOfCharge)
        assertEquals("charging", (data.chargingStatus as Either.Value).value.chargingState)
        // capturedAt equals the chargingStatus timestamp, the later of the two in the body.
        assertEquals(java.time.OffsetDateTime.parse("2026-01-01T10:05:00Z"), data.capturedAt)
    }

    @Test
    fun capabilityStatusWithAFieldTheModelDoesNotDeclareStillDecodes() {
        // The extra chargeType field lands inside chargingStatus.value of the answer.
        chargingStatusExtra = ",\"chargeType\":\"ac\""
        val vehicle = vehicleWithCapabilities()

        val status = (load(vehicle.charging.data) as Success).result.chargingStatus
        // The message shows the decoded status if it is not a value.
        assertTrue("$status", status is Either.Value)
        assertEquals("charging", (status as Either.Value).value.chargingState)
    }

    @Test
    fun capabilityDataIsRefusedOrFailsWithTheBackendError() {
        val vehicle = vehicleWithCapabilities()

        // Climatisation is disabled in the list, so its load fails with CapabilityDisabled
        // carrying the vin, and no request reaches the backend.
        val disabled = (load(vehicle.climatisation.data) as Failure).error
        assertTrue(disabled is ConnectedVehicle.Error.CapabilityError.CapabilityDisabled)
        assertEquals(vin, disabled.context.vin)
        assertTrue(requests.isEmpty())

        // With the mock now answering 503, the charging load must fail with the Http error.
        statusCode = HttpStatusCode.ServiceUnavailable
        assertTrue((load(vehicle.charging.data) as Failure).error is ConnectedVehicle.Error.Http)
    }

    @Test
    fun requestBasedCapabilityLoadsItsOwnDataButNoOperationTheVehicleLacks() {
        val vehicle = vehicleWithCapabilities()

        // Predictive maintenance fetches only its own predictions path, with no pending requests
        // call before it.
        val predictions = (load(vehicle.predictiveMaintenance.data) as Success).result.predictions
        assertEquals(listOf("oilChange"), predictions.map { it.type })
        assertEquals(listOf("/vehicle/v1/predictions/$vin/status"), requests)

        // tripStatistics lists no operations, so loadLatestShortTerm fails with
        // OperationNotSupported before any request; the log still holds only the predictions call.
        val error = (load(vehicle.tripStatistics.loadLatestShortTerm()) as Failure).error
        assertTrue(error is ConnectedVehicle.Error.CapabilityError.OperationNotSupported)
        assertEquals(1, requests.size)
    }

    @Test
    fun parkingPositionLoadsThroughItsCapability() {
        val vehicle = vehicleWithCapabilities()

        // The result is nullable but present here; lat and lon map to latitude and longitude, and
        // the delta of 0.0 demands exact equality.
        val position = (load(vehicle.parkingPosition.position) as Success).result!!
        assertEquals(53.1, position.latitude, 0.0)
        assertEquals(-2.4, position.longitude, 0.0)
        // Only the parking position path is called, with no pending requests fetch before it.
        assertEquals(listOf("/vehicle/v1/vehicles/$vin/parkingposition"), requests)
    }

    @Test
    fun valetAlertConfigurationWithoutADefinitionSerializesAndReadsBack() {
        val configuration = ValetAlertConfiguration(valetAlert = null)
        val json = Json.encodeToString(ValetAlertConfiguration.serializer(), configuration)
        assertEquals(configuration, Json.decodeFromString(ValetAlertConfiguration.serializer(), json))

        // The definition serializer takes null directly and must read its own output back as null.
        val definitions = Json.encodeToString(ValetAlertConfiguration.ValetAlertDefinitionSerializer, null)
        assertNull(Json.decodeFromString(ValetAlertConfiguration.ValetAlertDefinitionSerializer, definitions))
    }

    @Test
    fun pendingActionIsFollowedUntilItsPushReportsTheOutcome() {
        val vehicle = vehicleWithCapabilities()
        // The reload is expected to return null; it fetches the pending requests and spreads them
        // over the vehicle's features.
        assertNull(runBlocking { vehicle.reloadActionStatus(false) })

        // Climatisation ends up with exactly one action, keyed by vcfRequestId rather than by the
        // backend id, in progress as the pending request says.
        val action = vehicle.climatisation.actionsDelegate.actionsState.getValue().single()
        assertEquals("vcf-1", action.vehicleRequestId)
        assertEquals(VehicleAction.Status.inProgress, action.status)

        // The push names the climatisation service, the vin and requestID vcf-1, matching the
        // pending action, with result successful.
        val push = Bundle().apply {
            putString("serviceId", "climatisation")
            putString("task", "startClimatisation")
            putString("vin", vin)
            putString("result", "successful")
            putString("requestID", "vcf-1")
        }
        // The state is read right after this call with no wait, so the action must already be
        // updated when the dispatch returns.
        PushNotificationManager.dispatchPushNotification(RuntimeEnvironment.getApplication(), push)

        assertEquals(
            VehicleAction.Status.successful,
            vehicle.climatisation.actionsDelegate.actionsState.getValue().single().status
        )
        // auxiliary heating follows its start request, its timers feature the timers request
        assertEquals(listOf("vcf-2"), vehicle.auxiliaryHeating.actionsDelegate.actionsState.getValue().map { it.vehicleRequestId })
        assertEquals(listOf("vcf-3"), vehicle.auxiliaryHeatingTimers.actionsDelegate.actionsState.getValue().map { it.vehicleRequestId })
    }

    @Test
    fun vehicleStateSerializesAndRestoresWithoutTheNetwork() {
        val vehicle = vehicleWithCapabilities()
        // The charging data is loaded first so the serialized state carries it.
        val loaded = (load(vehicle.charging.data) as Success).result

        // fromPersistedData returns the persistence and an error, which must be null for a state
        // just serialized.
        val (persistence, error) = Vehicle.Persistence.fromPersistedData(connector, vehicle.serializeState())
        assertNull(error)
        // Cleared here, so the check below counts only traffic caused by restoring.
        requests.clear()
        val restored = Vehicle(vin, connector, persistence = persistence)

        // value() reads the restored data without reloading, and it must equal what was loaded
        // before.
        assertEquals(loaded, restored.charging.data.value())
        assertEquals(ChargingCapability.Id, restored.findCapability(ChargingCapability.Id)!!.identifier)
        assertTrue(requests.isEmpty())
        // A document with only serializedVersion 1 must yield a non-null error.
        assertTrue(Vehicle.Persistence.fromPersistedData(connector, """{"serializedVersion":1}""").second != null)
    }
}
