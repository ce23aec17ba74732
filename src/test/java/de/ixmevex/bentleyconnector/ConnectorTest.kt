/*
 * Tests of the brand connector's vehicle calls answered by the app's in-process demo backend
 * (WiremockRequestManager over the assets in wiremock/Demo.wiremock): list, rename with a scenario
 * state change and its reset, and an unmatched call passed to the fallback manager.
 */
package de.ixmevex.bentleyconnector

import android.net.Uri
import de.ixmevex.bentleyconnector.auth.IdentityProvider
import de.ixmevex.bentleyconnector.errors.BentleyError
import de.ixmevex.bentleyconnector.vehicles.Vehicle
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import technology.cariad.cat.httpclient.HttpClient
import technology.cariad.cat.httpclient.HttpError
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpResult
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.defaults.EmptyResult
import technology.cariad.cat.httpclient.oauth.AccessToken
import technology.cariad.cat.httpclient.requestmanager.RequestManager
import technology.cariad.cat.httpclient.url
import technology.cariad.cat.httpclientmock.WiremockRequestManager
import technology.cariad.cat.utility.completion.awaitResult
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import technology.cariad.cat.utility.worker.WorkerHandler

/**
 * The Robolectric runner supplies the application that the mock reads its wiremock assets from.
 */
@RunWith(RobolectricTestRunner::class)
class ConnectorTest {
    /**
     * Every request the mock cannot match is recorded here by the fallback, so a test can check
     * its path.
     */
    private val unmatched = mutableListOf<HttpRequest>()
    /**
     * The fallback answers every request with 404 and no body; the second test expects the
     * connector to turn that answer into an HTTP error.
     */
    private val fallback = object : RequestManager {
        override fun sendRequest(httpRequest: HttpRequest, resultHandler: (HttpResult<HttpResponse>) -> Unit) {
            unmatched += httpRequest
            resultHandler(Success(HttpResponse(httpRequest.baseUrl, HttpStatus.notFound, emptyMap(), null)))
        }
        override fun shutdown() = Unit
    }
    /**
     * The identity provider always hands out the same token, valid for an hour from the call.
     */
    private val token = object : IdentityProvider {
        override suspend fun getAccessToken(): Result<AccessToken, SDKError> =
            Success(AccessToken("demo-token", Instant.now().plusSeconds(3600), null))
    }
    /**
     * Requests that match no mapping in the asset go to the fallback rather than failing inside
     * the mock.
     */
    private val mock = WiremockRequestManager.Builder(RuntimeEnvironment.getApplication(), "wiremock/Demo.wiremock")
        .setFallBackRequestManager(fallback)
        .build()
    /**
     * The connector gets two base URIs; the second test shows that the delete call is sent under
     * the first one.
     */
    private val connector = Connector(
        HttpClient(mock),
        Uri.parse("http://localhost/eu/bentleylogin"),
        Uri.parse("http://localhost/portalcore"),
        emptyMap(),
        token,
    )

    /**
     * Blocks until the connector's callback fires; done(it!!) assumes the callback never passes
     * null.
     */
    private fun vehicles() = runBlocking {
        awaitResult<List<Vehicle>, BentleyError> { done -> connector.getUserVehicles(WorkerHandler) { done(it!!) } }
    }

    @Test
    fun loadsTheVehiclesAndARenameChangesTheAnswer() {
        val before = (vehicles() as Success).result
        assertEquals(listOf("UltimateBentayga0", "SCBDEMO0000000002"), before.map { it.vin })
        assertEquals("Continental GT", before[0].nickname)

        val renamed = runBlocking {
            awaitResult<EmptyResult, BentleyError> { done ->
                connector.updateNickname("UltimateBentayga0", "Ivory Grand Tourer") { done(it!!) }
            }
        }
        assertTrue(renamed is Success)
        assertEquals("Ivory Grand Tourer", (vehicles() as Success).result[0].nickname)

        // Exactly one scenario with this name must exist, or single throws.
        val scenario = mock.getScenarios()!!.single { it.name == "bentleyconnector-vehicles" }
        assertEquals("renamed", scenario.state)
        mock.setScenarioState(scenario, "Started")
        assertEquals("Continental GT", (vehicles() as Success).result[0].nickname)
    }

    @Test
    fun anUnmappedCallGoesToTheFallbackAndItsStatusBecomesAnHttpError() {
        val result = runBlocking {
            awaitResult<EmptyResult, BentleyError> { done -> connector.deleteVehicle("SCBDEMO0000000002") { done(it!!) } }
        }
        // The path shows that the delete call is built on the login base URI plus
        // api/vehicles/v1/customer/ and the VIN.
        assertEquals("/eu/bentleylogin/api/vehicles/v1/customer/SCBDEMO0000000002", unmatched.single().url.path)
        // The cast fails the test if the result is a success or a different kind of BentleyError.
        val error = (result as Failure).error as BentleyError.Http
        assertTrue(error.httpError is HttpError.UnrecognizedResponse)
    }
}
