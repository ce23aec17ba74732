/*
 * Checks how BFFError and SecurePinError read the error object of a 403 JSON response built by a
 * Ktor MockEngine: which fields fill them, and which bodies give null instead of an error.
 */
package technology.cariad.cat.rccutility

import io.ktor.client.HttpClient
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.respond
import io.ktor.client.request.get
import io.ktor.http.HttpStatusCode
import io.ktor.http.headersOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import technology.cariad.cat.rccutility.securepin.SecurePinError
import technology.cariad.cat.rccutility.securepin.SecurePinState
import technology.cariad.cat.rccutility.securepin.SecurePinStatus
import technology.cariad.cat.utility.measurement.TimeMeasurement
import technology.cariad.cat.utility.measurement.TimeUnit

class BackendErrorTest {
    /**
     * Every call answers with status 403 and the given body as JSON; MockEngine answers in
     * process, so the URL is never contacted.
     */
    private suspend fun response(body: String) =
        HttpClient(MockEngine { respond(body, HttpStatusCode.Forbidden, headersOf("Content-Type", "application/json")) })
            .get("https://bff.example/vehicles/spin")

    @Test
    fun readsTheBackendAndSecurePinErrorsFromTheBody() = runBlocking {
        // The code 2101 maps to Code.CODE_2101; info and message are taken as given.
        val bff = BFFError.fromHttpResponse(response("""{"error":{"code":2101,"info":null,"message":"vehicle offline"}}"""))
        val pin = SecurePinError.fromHttpResponse(
            response("""{"error":{"errorType":"SPIN_LOCKED","remainingTries":0,"spinLockedWaitingTime":90,"spinState":"LOCKED"}}""")
        )!!

        assertEquals(BFFError(BFFError.Code.CODE_2101, null, "vehicle offline"), bff)
        // The body has no message, so the error type is what comes back.
        assertEquals("SPIN_LOCKED", pin.getMessageOrErrorType())
        // A spinLockedWaitingTime of 90 becomes 90 seconds.
        assertEquals(SecurePinStatus(0, TimeMeasurement(90.0, TimeUnit.SECOND), SecurePinState.LOCKED), pin.securePinStatus)
    }

    @Test
    fun aBodyWithOnlyThePinStatusIsAnErrorAndOneWithNeitherStatusNorErrorGivesNull() = runBlocking {
        // Only remainingTries is set, yet an error results, with 2 tries left.
        assertEquals(2, SecurePinError.fromHttpResponse(response("""{"error":{"remainingTries":2}}"""))!!.securePinStatus.remainingTries)
        assertNull(SecurePinError.fromHttpResponse(response("""{"error":{}}""")))
        assertNull(BFFError.fromHttpResponse(response("""{"vehicles":[]}""")))
    }
}
