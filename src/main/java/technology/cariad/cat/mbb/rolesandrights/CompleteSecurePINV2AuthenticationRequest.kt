/*
 * Completes a secure PIN authentication by sending the PIN, hashed against a server-issued
 * challenge, and returns the security token from the reply. The caller must supply a
 * SecurityPINAuthInfo that holds both the challenge and an existing security token. buildRequest
 * gets the base URI, endpoint and authorization headers and attaches a JSON body built from these.
 * parseResponse turns the reply into the resulting token string.
 */
package technology.cariad.cat.mbb.rolesandrights

import android.net.Uri
import org.json.JSONObject
import technology.cariad.cat.httpclient.ConnectorErrorOccurredException
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.MBBHttpRequestBuilder
import technology.cariad.cat.mbb.RequestWithServiceIdAndOperationId
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.utility.error.withThrowable
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.extensions.putString

internal class CompleteSecurePINV2AuthenticationRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList,
    val securePIN: String,
    val securityPINAuthInfo: SecurityPINAuthInfo
) : RequestWithServiceIdAndOperationId<String>(mbbConnector, operationList) {
    override val baseUri: Uri get() = connector.malBaseUrl
    override val endpoint: MBBEndpoint get() = MBBEndpoint("rolesrights/authorization/v2/")
    override val serviceId: ServiceId get() = ServiceId.rolesAuthorizationV2
    override val operationId: OperationId get() = OperationId.completeExtAuthV200

    override fun parseResponse(httpResponse: HttpResponse): String {
        // The result is the top-level "securityToken" string of the response body.
        return httpResponse.jsonObject.getStringPath("securityToken")
    }

    override fun buildRequest(
        baseUri: Uri,
        mbbEndpoint: MBBEndpoint,
        authorizationHeaders: Map<String, String>
    ): HttpRequest {
        // The full target is rolesrights/authorization/v2/security-pin-auth-completed under the
        // MAL base URL, sent as POST.
        return MBBHttpRequestBuilder(connector, Method.post, baseUri, mbbEndpoint.appendPath("security-pin-auth-completed"))
            .setAuthorizationHeaders(authorizationHeaders)
            .setJsonObjectBody(buildRequestBody())
            .build()
    }

    private fun buildRequestBody(): JSONObject {
        return try {
            // The challenge sent in the body must be the one used for this hash. The plain PIN is
            // never written into the body; only its hash is.
            val hashedPin = MBBSecureHashUtil.hashConcatenated(securePIN, securityPINAuthInfo.challenge)

            // putString takes the value first and then a key path, giving
            // {"securityPinAuthentication": {"securityPin": {"challenge", "securityPinHash"},
            // "securityToken"}}.
            JSONObject()
                .putString(securityPINAuthInfo.challenge, "securityPinAuthentication", "securityPin", "challenge")
                .putString(hashedPin, "securityPinAuthentication", "securityPin", "securityPinHash")
                .putString(securityPINAuthInfo.securityToken, "securityPinAuthentication", "securityToken")
        } catch (exception: SecurePinEncryptionException) {
            // Only hashing failures are caught here. They become a SecurePin Encryption error that
            // carries this request's errorContext and the original cause, and any other exception
            // passes through unchanged.
            throw ConnectorErrorOccurredException(
                MBBError.SecurePin(
                    SecurePinError.Encryption(
                        errorContext.withThrowable(exception.cause)
                    )
                )
            )
        }
    }
}
