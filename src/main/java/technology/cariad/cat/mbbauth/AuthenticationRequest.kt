/*
 * Gives the auth requests their shared error handling. An error body is parsed into
 * OAuthServerError and then mapped to MBBAuthError, and a transport failure is wrapped as
 * MBBAuthError.Http. Subclasses supply the request, the response parsing and the identifier.
 */
package technology.cariad.cat.mbbauth

import org.json.JSONException
import technology.cariad.cat.httpclient.HttpError
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.Request
import technology.cariad.cat.httpclient.UnrecognizedResponseException
import technology.cariad.cat.httpclient.defaults.OAuthServerError

/**
 * A base class for making authentication requests.
 *
 * @param T The resulting entity type of this request.
 */
internal abstract class AuthenticationRequest<T>(
    protected val authenticationManager: AuthenticationManager
) : Request<T, OAuthServerError, MBBAuthError> {
    override val errorClass: Class<MBBAuthError> = MBBAuthError::class.java

    @Throws(JSONException::class, UnrecognizedResponseException::class)
    override fun parsePayload(httpResponse: HttpResponse): OAuthServerError {
        return OAuthServerError(httpResponse)
    }

    override fun mapErrorPayload(errorPayloadType: OAuthServerError): MBBAuthError? {
        // Only HTTP 409 together with error "invalid_grant" counts as an expired token. A 400 with
        // "invalid_grant" does not match.
        if (errorPayloadType.httpStatus == HttpStatus.conflict &&
            errorPayloadType.error == "invalid_grant") {
            return MBBAuthError.TokenExpired(errorContext.withOAuthServerError(errorPayloadType))
        }

        // Returns null for every other status and error pair.
        return null
    }

    /**
     * Every HttpError is wrapped, so this never returns null.
     */
    override fun toConnectorError(httpError: HttpError): MBBAuthError {
        return MBBAuthError.Http(httpError)
    }
}
