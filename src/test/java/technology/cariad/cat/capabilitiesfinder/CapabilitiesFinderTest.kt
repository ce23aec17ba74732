/*
 * Tests of the capabilities finder on a MockEngine: a vehicle's capabilities load, and a failed load
 * is an Http error that names the vehicle.
 */
package technology.cariad.cat.capabilitiesfinder

import io.ktor.client.HttpClient
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.respond
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.headersOf
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import technology.cariad.cat.capabilities.definitions.Access
import technology.cariad.cat.utility.error.ContextualizedErrorContextKey
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Success

class CapabilitiesFinderTest {
    /**
     * The access object carries unknownField, so the load only succeeds if the json configuration
     * installed on the client below ignores fields the model does not declare.
     */
    private val body = """{"vin":"VIN1","capabilities":{"access":{"id":"access","userDisablingAllowed":false,
        "isEnabled":true,"status":[],"operations":{},"unknownField":1}}}"""

    /**
     * Only the capabilities path of VIN1, under the base URL's /base/ prefix, gets 200 and the
     * body; every other path gets 404. So the connector must append
     * vehicle/v1/vehicles/{vin}/capabilities to the base path.
     */
    private val connector = CapabilitiesFinder.Connector(
        HttpClient(MockEngine { request ->
            if (request.url.encodedPath == "/base/vehicle/v1/vehicles/VIN1/capabilities") {
                respond(body, HttpStatusCode.OK, headersOf(HttpHeaders.ContentType, "application/json"))
            } else {
                respond("", HttpStatusCode.NotFound)
            }
        }) {
            // expectSuccess makes Ktor throw on a non-2xx answer such as the 404, and the second
            // test expects the connector to turn that into its Http error.
            expectSuccess = true
            install(ContentNegotiation) { json(json) }
        },
        "http://127.0.0.1/base/"
    )

    @Test
    fun loadsTheCapabilitiesOfAVehicle() {
        val capabilities = (runBlocking { connector.loadCapabilities("VIN1") } as Success).result
        assertTrue(capabilities.getCapability(Access.Id)!!.enabled)
    }

    @Test
    fun aFailedLoadIsAnHttpErrorNamingTheVehicle() {
        // VIN2 matches no path, so the mock answers 404.
        val error = (runBlocking { connector.loadCapabilities("VIN2") } as Failure).error
        assertTrue(error is CapabilitiesFinder.Connector.Error.Http)
        // The error's context map must carry the requested VIN under the
        // capabilitiesFinderVehicleIdentifier key.
        assertEquals("VIN2", error.context[ContextualizedErrorContextKey.capabilitiesFinderVehicleIdentifier])
    }
}
