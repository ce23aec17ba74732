/*
 * Builds the token endpoint call as a POST to baseUrl, with the parameters sent form-URL-encoded,
 * the headers handed to buildRequestWithHeaders plus any integrity headers, and the request flagged
 * as sensitive. A successful response body is parsed into a TokenResponse. OAuth error payloads go
 * through mapServerError, which turns a rejected grant or token into ExpiredToken and leaves every
 * other error to the inherited mapping.
 */
package technology.cariad.cat.idk.token

import android.net.Uri
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.Header
import technology.cariad.cat.httpclient.Parameter
import technology.cariad.cat.httpclient.ParameterEncoding
import technology.cariad.cat.httpclient.defaults.OAuthServerError
import technology.cariad.cat.idk.IdentityKit
import technology.cariad.cat.utility.error.withReason

internal class TokenRequest(
    connector: IdentityKit.Connector,
    private val baseUrl: Uri,
    private val parameters: List<Parameter>,
    private val integrityHeaderData: IntegrityHeaderData?,
) : OAuthRequest<TokenResponse>(connector) {

    /**
     * Supplies extra header name-value pairs; each subclass decides what they contain.
     */
    internal abstract class IntegrityHeaderData {
        abstract val headers: Map<String, String>
    }

    override val requestIdentifier: String = "IdentityKitConnector.Token"

    override fun buildRequestWithHeaders(headers: Map<String, String>) = HttpRequest(
        method = Method.post,
        baseUrl = baseUrl,
        parameters = parameters,
        parameterEncoding = ParameterEncoding.URL_FORM,
        headers = (headers + integrityHeaderData?.headers.orEmpty()).mapKeys { Header.fromString(it.key) },
        containsSensitiveContent = true,
    )

    override fun mapErrorPayload(errorPayloadType: OAuthServerError): IdentityKit.Error? {
        val errorCode = errorPayloadType.httpStatus
        val errorCodeValue = errorPayloadType.error

        // Both the status and the error string must match: 400 with invalid_grant or 401 with
        // invalid_token counts as expired, but 401 with invalid_grant falls through to super.
        return if (
            (errorCode == HttpStatus.badRequest &&
                    errorCodeValue == "invalid_grant") ||
            (errorPayloadType.httpStatus == HttpStatus.unauthorized &&
                    errorCodeValue == "invalid_token")
        ) {
            IdentityKit.Error.ExpiredToken(errorContext.withReason(
                "Received expired token error code = $errorCodeValue."
            ))
        } else {
            super.mapErrorPayload(errorPayloadType)
        }
    }

    override fun parseResponse(httpResponse: HttpResponse) =
        TokenResponse(httpResponse.jsonObject)
}
