/*
 * Validates a secure PIN against the security PIN v2 API by POSTing to the "/validated" path under
 * the user endpoint, sent to the MAL base URL. The request sends the server-issued challenge
 * together with a hash of the PIN derived from that same challenge, never the PIN itself.
 * buildRequest attaches the given authorization headers and the body from buildBody. A hashing
 * failure is turned into a connector error, and a 200 response yields an empty result.
 */
package technology.cariad.cat.mbb.rolesandrights

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import technology.cariad.cat.httpclient.ConnectorErrorOccurredException
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.JsonElementRequestBody
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.defaults.EmptyResult
import technology.cariad.cat.mbb.MBBAuthorizedRequest
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBHttpRequestBuilder
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.utility.error.withThrowable

internal class ValidateSecurePINV2Request(
    mbbConnector: MBBConnector,
    private val securePIN: String,
    private val challenge: SecurePINTransmissionChallengeResponseV2
) : MBBAuthorizedRequest<EmptyResult>(mbbConnector) {

    override val requestIdentifier: String get() = "MBBConnector.spin.v2.validated"

    override val expectedStatuses get() = arrayOf(
        HttpStatus.ok
    )

    override fun buildRequest(authorizationHeaders: Map<String, String>): HttpRequest =
        MBBHttpRequestBuilder(
            mbbConnector = connector,
            method = Method.post,
            baseUri = connector.malBaseUrl,
            endpoint = securityPinV2UserEndpoint.appendPath("/validated")
        )
            .setAuthorizationHeaders(authorizationHeaders)
            .setBody(buildBody())
            .build()

    /**
     * The challenge string is both sent as-is and used as hashing input, so both body fields come
     * from the same challenge. Only SecurePinEncryptionException is caught here; any other
     * exception from hashing or encoding propagates unchanged.
     */
    private fun buildBody() = try {
        JsonElementRequestBody(
            Json.encodeToJsonElement(
                Body.serializer(),
                Body(securityPinValidationViaMal = Body.SecurityPinValidation(
                    challenge = challenge.challenge,
                    securityPinHash = MBBSecureHashUtil.hashConcatenated(
                        securePIN,
                        challenge.challenge
                    )
                ))
            )
        )
    } catch (exception: SecurePinEncryptionException) {
        // The exception's cause, not the exception itself, is attached to the error context before
        // being wrapped as Encryption, then SecurePin, then the thrown connector exception.
        val withCause = errorContext.withThrowable(exception.cause)
        val securePinError = SecurePinError.Encryption(withCause)
        val sharedError = MBBError.SecurePin(securePinError)
        throw ConnectorErrorOccurredException(sharedError)
    }

    /**
     * The response body is ignored, so any 200 response counts as a successful validation.
     */
    override fun parseResponse(httpResponse: HttpResponse) = EmptyResult

    /**
     * Property names become the JSON keys, giving
     * {"securityPinValidationViaMal":{"challenge":…,"securityPinHash":…}}, so renaming a property
     * changes the payload.
     */
    @Serializable
    private data class Body(
        val securityPinValidationViaMal: SecurityPinValidation
    ) {

        @Serializable
        data class SecurityPinValidation(
            val challenge: String,
            val securityPinHash: String
        )

    }
}
