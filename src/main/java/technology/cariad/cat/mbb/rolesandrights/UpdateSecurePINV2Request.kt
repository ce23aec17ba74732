/*
 * Sets a new secure PIN with an authorized PUT to spinV2Endpoint. It can also prove knowledge of
 * the current PIN by sending that PIN's hash together with the supplied challenge. buildRequest
 * embeds the body from buildRequestBody and flags the request as carrying sensitive content. The
 * reply body is never read, and only an OK status is expected. A conflict carrying the
 * security-pin-missing code is reported as SecurePinError.AlreadySet, and hashing failures surface
 * as an encryption error.
 */
package technology.cariad.cat.mbb.rolesandrights

import org.json.JSONObject
import technology.cariad.cat.httpclient.ConnectorErrorOccurredException
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.defaults.EmptyResult
import technology.cariad.cat.mbb.MBBAuthorizedRequest
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBHttpRequestBuilder
import technology.cariad.cat.mbb.MBBJsonServerError
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.utility.error.withThrowable
import technology.cariad.cat.utility.extensions.putString

class UpdateSecurePINV2Request(
    mbbConnector: MBBConnector,
    val newSecurePIN: String,
    val oldSecurePIN: String?,
    val challenge: SecurePINTransmissionChallengeResponseV2?
) : MBBAuthorizedRequest<EmptyResult>(mbbConnector) {

    override val expectedStatuses =
        arrayOf(HttpStatus.ok)

    override val requestIdentifier: String =
        "MBBConnector.spin.v2.updated"

    /**
     * Only this one status and error code pair is remapped; every other payload goes through the
     * base class's mapping.
     */
    override fun mapErrorPayload(errorPayloadType: MBBJsonServerError): MBBError {
        if (errorPayloadType.httpStatus == HttpStatus.conflict && errorPayloadType.errorCode == "mbbc.rolesandrights.securityPinMissing") {
            return MBBError.SecurePin(SecurePinError.AlreadySet(errorContext))
        }
        return super.mapErrorPayload(errorPayloadType)!!
    }

    /**
     * The body is built here, so a hashing failure inside buildRequestBody leaves this method as a
     * ConnectorErrorOccurredException.
     */
    @Throws(ConnectorErrorOccurredException::class)
    override fun buildRequest(authorizationHeaders: Map<String, String>): HttpRequest =
        MBBHttpRequestBuilder(
            mbbConnector = connector,
            method = Method.put,
            baseUri = connector.malBaseUrl,
            endpoint = spinV2Endpoint
        )
            .setAuthorizationHeaders(authorizationHeaders)
            .setJsonObjectBody(buildRequestBody())
            .setContainsSensitiveContent(true)
            .build()

    override fun parseResponse(httpResponse: HttpResponse): EmptyResult =
        EmptyResult

    @Throws(ConnectorErrorOccurredException::class)
    fun buildRequestBody(): JSONObject {
        try {
            return JSONObject()
                .putString(
                    newSecurePIN,
                    "securityPinUpdate",
                    "newSecurityPin"
                )
                .also { obj ->
                    oldSecurePIN?.takeIf { p -> p.isNotBlank() }?.let { p ->
                        challenge?.let { c ->
                            obj
                                .putString(
                                    MBBSecureHashUtil.hashConcatenated(p, c.challenge),
                                    "securityPinUpdate",
                                    "currentSecurityPin",
                                    "securityPinHash"
                                )
                                .putString(
                                    c.challenge,
                                    "securityPinUpdate",
                                    "currentSecurityPin",
                                    "challenge"
                                )
                        }
                    }
                }
        } catch (e: SecurePinEncryptionException) {
            // Rethrows the hashing failure as a connector error carrying
            // SecurePinError.Encryption, with the exception's cause attached to the error context.
            throw ConnectorErrorOccurredException(
                connectorError = MBBError.SecurePin(
                    SecurePinError.Encryption(errorContext.withThrowable(e.cause))
                )
            )
        }
    }
}
