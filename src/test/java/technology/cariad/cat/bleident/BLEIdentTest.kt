/*
 * Tests of BLE identification against a local backend on 127.0.0.1 (MBB sign-in and the bleident
 * endpoints): the agreement is given, checked and revoked, the per-vehicle BLE information loads,
 * a key pair is generated, uploaded and kept for its user; then the error paths these rest on.
 */
package technology.cariad.cat.bleident

import android.net.Uri
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.json.JSONException
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import technology.cariad.cat.httpclient.HttpClient
import technology.cariad.cat.httpclient.okhttp.OkHttpRequestManager
import technology.cariad.cat.keystore.FakeAndroidKeyStore
import technology.cariad.cat.mbbauth.AppInformation
import technology.cariad.cat.mbbauth.AuthenticationManager
import technology.cariad.cat.mbbauth.AuthenticationParameters
import technology.cariad.cat.mbbauth.MBBAuthError
import technology.cariad.cat.observing.suspendForResult
import technology.cariad.cat.observing.value
import technology.cariad.cat.utility.completion.awaitCallback
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.persistence.PersistenceDelegate
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import technology.cariad.cat.utility.worker.WorkerHandler

@RunWith(RobolectricTestRunner::class)
class BLEIdentTest {
    /**
     * Equality compares array contents, so assertEquals can tell a kept pair from a newly
     * generated one. serialize writes both keys as Base64 strings.
     */
    private class TestKeyPair(override val publicKey: ByteArray, override val privateKey: ByteArray) : BLEIdent.KeyPair {
        override fun serialize(): JSONObject = JSONObject()
            .put("public", Base64.getEncoder().encodeToString(publicKey))
            .put("private", Base64.getEncoder().encodeToString(privateKey))
        override fun equals(other: Any?) =
            other is TestKeyPair && publicKey.contentEquals(other.publicKey) && privateKey.contentEquals(other.privateKey)
        /**
         * Hashing only the public key still agrees with equals, since equal pairs always have
         * equal public keys.
         */
        override fun hashCode() = publicKey.contentHashCode()
    }

    private val keyPairProvider = object : BLEIdent.KeyPairProvider {
        // Each call yields fresh random keys (32-byte public, 64-byte private), so two generated
        // pairs differ.
        override suspend fun provideKeyPair(): Result<BLEIdent.KeyPair, SDKError> =
            Success(TestKeyPair(Random.nextBytes(32), Random.nextBytes(64)))
        // Reads back the "public" and "private" fields that TestKeyPair.serialize writes.
        override fun decodeKeyPair(json: JSONObject): BLEIdent.KeyPair = TestKeyPair(
            Base64.getDecoder().decode(json.getString("public")), Base64.getDecoder().decode(json.getString("private"))
        )
    }

    /**
     * The path prefix of every device endpoint. Its last segment is the client id that the
     * register route returns.
     */
    private val device = "/cs/bleident/v1/devices/cid"
    /**
     * Written into the refresh token's payload, so changing it and signing in again presents a
     * different subject.
     */
    private var user = "user-1"
    /**
     * Server-side agreement: PUT sets it, DELETE clears it, and GET answers 204 while it is set
     * and 404 otherwise.
     */
    private var agreed = false
    /**
     * Paths added here answer 500 before any other routing, so a test can make one endpoint fail.
     */
    private val failing = mutableSetOf<String>()
    /**
     * Each device request is logged as "METHOD /suffix X-App-Name body" and trimmed so an empty
     * body leaves no trailing space, for example "PUT /agreement App".
     */
    private val calls = mutableListOf<String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val path = exchange.requestURI.path
            val method = exchange.requestMethod
            val body = exchange.requestBody.readBytes().decodeToString()
            if (path.startsWith(device)) calls += "$method ${path.removePrefix(device)} ${exchange.requestHeaders.getFirst("X-App-Name")} $body".trim()
            // The refresh token has the shape h.<payload>.s, where only the middle part carries
            // data: {"sub": user} in standard Base64.
            val subject = Base64.getEncoder().encodeToString("""{"sub":"$user"}""".toByteArray())
            val (status, answer) = when {
                path in failing -> 500 to """{"error":"failed"}"""
                path == "/mobile/register/v1" -> 200 to """{"client_id":"cid"}"""
                path == "/mobile/oauth2/v1/token" -> 200 to """{"access_token":"at","expires_in":3600,"refresh_token":"h.$subject.s"}"""
                path == "$device/agreement" && method == "PUT" -> { agreed = true; 204 to "" }
                path == "$device/agreement" && method == "DELETE" -> { agreed = false; 200 to "" }
                path == "$device/agreement" -> (if (agreed) 204 else 404) to ""
                // Two vehicles with agreements are listed, but only VIN1 has a detail route.
                // VIN2's detail GET falls through to 404 and is expected as NotAvailable.
                path == "$device/ddadata" -> 200 to """{"swapableDDAInfoList":{"swapableDDAInfo":[
                    {"vin":"VIN1","existsAgreement":true,"ddaDataRevisionNr":3},{"vin":"VIN2","existsAgreement":true,"ddaDataRevisionNr":1}]}}"""
                path == "$device/vehicles/VIN1/ddadata" ->
                    200 to """{"ddaData":{"bleUuid":{"major":7,"minor":9},"ddaPublicKey":"AQID","symmetricTransceiverSecret":"BAUG"}}"""
                // The key upload answers 204 with no body.
                path == "$device/devicedata" -> 204 to ""
                else -> 404 to """{"error":"unknown"}"""
            }
            exchange.responseHeaders.add("Content-Type", if (answer.isEmpty()) "text/plain" else "application/json")
            // For HttpServer, -1 means no response body, while 0 would mean chunked. Any other
            // value becomes the exact Content-Length.
            exchange.sendResponseHeaders(status, if (answer.isEmpty()) -1 else answer.length.toLong())
            exchange.responseBody.use { it.write(answer.toByteArray()) }
        }
        start()
    }
    /**
     * Serves as both the OAuth base and the connector's backend base, so every call reaches the
     * loopback server.
     */
    private val base = Uri.parse("http://127.0.0.1:${server.address.port}/")
    private lateinit var authenticationManager: AuthenticationManager
    /**
     * Every PersistableData the connector hands to its delegate, in order.
     */
    private val persisted = CopyOnWriteArrayList<BLEIdent.PersistableData>()

    @Before
    fun setUp() {
        FakeAndroidKeyStore.install()
        authenticationManager = AuthenticationManager(
            context = RuntimeEnvironment.getApplication(),
            httpClient = HttpClient(OkHttpRequestManager(OkHttpClient())),
            appInformation = AppInformation(
                "App", "1.0", "uk.co.test", AppInformation.Brand.BENTLEY,
                AppInformation.AppPlatform.GOOGLE, AppInformation.PushPlatform.GOOGLE, "scope"
            ),
            oAuthUrl = base,
            keychainTokenPrefix = "bleident.test",
            stageIdentifier = "test",
            expiredTokenHandler = null,
        )
        // Each test starts signed in as the current user.
        signIn()
    }

    @After
    fun tearDown() {
        // The manager is shut down while the server can still answer it.
        authenticationManager.shutdown()
        server.stop(0)
    }

    /**
     * authenticate reports through a callback that awaitCallback waits for, and a null error means
     * sign-in worked. Calling this again after changing user switches the subject.
     */
    private fun signIn() = assertNull(runBlocking {
        awaitCallback<MBBAuthError> {
            authenticationManager.authenticate(AuthenticationParameters.IdToken("id", "sc2:fal"), "client", WorkerHandler, it)
        }
    })

    /**
     * Every connector shares the manager and base. Passing earlier PersistableData rebuilds its
     * state, and each update is appended to persisted.
     */
    private fun connector(persistableData: BLEIdent.PersistableData? = null) = BLEIdent.Connector(
        RuntimeEnvironment.getApplication(), authenticationManager, base, keyPairProvider, "bleIdent",
        object : PersistenceDelegate<BLEIdent.PersistableData> {
            override fun invoke(data: BLEIdent.PersistableData) { persisted += data }
        },
        persistableData,
    )

    @Test
    fun givesChecksAndRevokesTheAgreementLoadsTheBLEInformationAndUploadsAKeyPair() = runBlocking {
        val connector = connector()
        // These calls return null on success and a BLEIdent.Error on failure.
        assertNull(connector.giveAgreement())
        assertEquals(true, connector.agreement.value())
        // value() gave the state right after the PUT. suspendForResult goes to the server, as the
        // GET /agreement in the call log shows.
        assertEquals(Success<Boolean, BLEIdent.Error>(true), connector.agreement.suspendForResult())

        val information = (connector.bleInformation.suspendForResult() as Success).result
        val available = information.getValue("VIN1") as BLEInformationState.Available
        assertEquals(BeaconInformation(7, 9), available.bleInformation.beaconInformation)
        assertArrayEquals(byteArrayOf(1, 2, 3), available.bleInformation.publicKey)
        assertArrayEquals(byteArrayOf(4, 5, 6), available.bleInformation.symmetricTransceiverSecret)
        assertEquals(3, available.bleInformation.revision)
        assertEquals(BLEInformationState.NotAvailable, information["VIN2"])

        // No pair exists before an upload has succeeded.
        assertNull(connector.validKeyPair)
        assertNull(connector.generateAndUploadKey())
        val keyPair = connector.validKeyPair!!
        // The log entry ends with the request body after the app name, so the text after "App " is
        // the uploaded JSON.
        val uploaded = JSONObject(calls.single { it.startsWith("PUT /devicedata") }.substringAfter("App "))
        assertEquals(Base64.getEncoder().encodeToString(keyPair.publicKey), uploaded.getJSONObject("deviceData").getString("mobilePublicKey"))

        assertNull(connector.revokeAgreement())
        assertEquals(false, connector.agreement.value())
        // Once the upload is left out, these must be exactly the first six requests, in this
        // order, each carrying the app name header.
        assertEquals(
            listOf("PUT /agreement App", "GET /agreement App", "GET /ddadata App", "GET /vehicles/VIN1/ddadata App",
                "GET /vehicles/VIN2/ddadata App", "DELETE /agreement App"),
            calls.filterNot { it.startsWith("PUT /devicedata") }.take(6)
        )
        // The last persisted state records the revoked agreement.
        assertEquals(false, persisted.last().agreement?.value)
    }

    @Test
    fun failedRequestsKeepTheAgreementAndTheStoredKeyPairAndAnotherUsersPairIsDropped() = runBlocking {
        val connector = connector()
        failing += "$device/agreement"
        assertTrue(connector.giveAgreement() is BLEIdent.Error.Http)
        // After a failed PUT the agreement stays unknown (null), not false.
        assertNull(connector.agreement.value())

        assertNull(connector.generateAndUploadKey())
        val keyPair = connector.validKeyPair
        // Only the upload fails now, so the second generate must leave the pair from the first in
        // place.
        failing += "$device/devicedata"
        assertTrue(connector.generateAndUploadKey() is BLEIdent.Error.Http)
        assertEquals(keyPair, connector.validKeyPair)

        // Signing in as another subject must drop the stored pair, and switching back must not
        // restore it.
        user = "user-2"
        signIn()
        assertNull(connector.validKeyPair)
        user = "user-1"
        signIn()
        assertNull(connector.validKeyPair)
    }

    @Test
    fun aVehicleThatFailsToLoadTurnsOutdatedAndTheStateIsRestoredFromItsPersistedForm() = runBlocking {
        val connector = connector()
        connector.giveAgreement()
        val before = (connector.bleInformation.suspendForResult() as Success).result.getValue("VIN1").bleInformation!!
        // Only VIN1's detail route fails now. Its earlier data is expected back, wrapped as
        // Outdated.
        failing += "$device/vehicles/VIN1/ddadata"
        val after = (connector.bleInformation.suspendForResult() as Success).result
        assertEquals(BLEInformationState.Outdated(before), after["VIN1"])
        assertEquals(BLEInformationState.NotAvailable, after["VIN2"])

        // The state goes through a JSON string, so the restored connector starts from serialized
        // data alone.
        val json = JSONObject(connector.persistableData.serialize().toString())
        val restored = connector(BLEIdent.PersistableData.fromJson(json))
        assertEquals(true, restored.agreement.value())
        assertEquals(after, restored.bleInformation.value())

        try {
            // A newer serializedVersion must raise JSONException. Reaching the next line fails the
            // test.
            BLEIdent.PersistableData.fromJson(json.put("serializedVersion", 2))
            throw AssertionError("version 2 was decoded")
        } catch (expected: JSONException) {
        }
    }
}
