/*
 * Parses a secure-PIN error from an HTTP response body of the form {"error": {...}} and exposes it
 * as an SDKError. fromHttpResponse reads the saved body, decodes it through SecurePinErrorWrapper
 * with a lenient Json instance, and returns the inner error or null. Any decoding failure is
 * logged and becomes null instead of propagating, unless the coroutine has been cancelled.
 */
package technology.cariad.cat.rccutility.securepin

import io.ktor.client.plugins.isSaved
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.utils.io.InternalAPI

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.ensureActive
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

import technology.cariad.cat.loggerinterface.Logger
import technology.cariad.cat.rcc.common.log.TAG
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.measurement.TimeMeasurement
import technology.cariad.cat.utility.measurement.TimeUnit

@Serializable
data class SecurePinError(
    val message: String? = null,
    val errorType: String? = null,
    val remainingTries: Int? = null,
    val spinLockedWaitingTime: Long? = null,
    @SerialName("spinState")
    val securePinState: SecurePinState? = null,
) : SDKError {

    // Derived from the other fields unless present in the payload; not part of equals/hashCode/toString.
    val securePinStatus: SecurePinStatus = SecurePinStatus(
        remainingTries = remainingTries,
        spinLockedWaitingTime = spinLockedWaitingTime?.let { TimeMeasurement(it.toDouble(), TimeUnit.SECOND) },
        securePinState = securePinState
    )

    /**
     * Prefers message: with message null and errorType "X" it returns "X", and with both null it
     * returns null.
     */
    fun getMessageOrErrorType(): String? {
        return message ?: errorType
    }

    companion object {

        private val json = Json {
            encodeDefaults = false
            // Extra fields in the payload are skipped instead of failing the decode.
            ignoreUnknownKeys = true
        }

        @OptIn(InternalAPI::class)
        suspend fun fromHttpResponse(httpResponse: HttpResponse): SecurePinError? {
            try {
                // The body is read only when Ktor has saved it, so it stays readable for other
                // consumers of the same response.
                val isSaved = httpResponse.isSaved
                if (!isSaved) {
                    Logger.info(TAG) { "Response is not saved, can not verify if SecurePinError present" }
                    return null
                }
                val responseString = httpResponse.bodyAsText()
                val error = json.decodeFromString<SecurePinErrorWrapper>(responseString).error

                // A payload that carries no PIN status fields and neither message nor
                // errorType is not treated as an error and yields null.
                return if (!error.securePinStatus.hasAnyValue() && error.getMessageOrErrorType() == null) {
                    null
                } else {
                    error
                }
            } catch (e: Exception) {
                Logger.info(TAG, e) { "Failed to parse SecurePinError from response body" }
                // Rethrows cancellation here, so the catch does not swallow a cancelled coroutine.
                coroutineContext.ensureActive()
                return null
            }
        }
    }

    @Serializable
    data class SecurePinErrorWrapper(val error: SecurePinError)
}
