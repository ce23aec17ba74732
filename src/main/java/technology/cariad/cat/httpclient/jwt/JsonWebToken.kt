/*
 * Splits a JWT string at its dots into header, payload and signature, and decodes only the Base64
 * payload into a JSONObject, so header and signature stay raw strings. parse checks the part count
 * and then calls decodePayload, and parseOrNull wraps parse to turn any failure into a logged
 * null. Errors are returned as HttpError.InvalidJsonWebTokenFormat inside a Result and are not
 * thrown.
 */
package technology.cariad.cat.httpclient.jwt

import android.util.Base64
import org.json.JSONObject
import technology.cariad.cat.httpclient.HttpError
import technology.cariad.cat.httpclient.moduleName
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.ofReason
import technology.cariad.cat.utility.error.ofThrowable
import technology.cariad.cat.utility.extensions.warnFailureWithModule
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import technology.cariad.cat.utility.result.convert

/**
 * Converts a JSON Web Token string into its component parts.
 *
 * The contents of a JWT is not guaranteed so this does not provide getters for custom claims.
 * This just makes it easier to extract claims you need, e.g.:
 *
 * @example val roles = webToken.payload.getJSONArray("roles");
 */
class JsonWebToken(
    val header: String,
    val payload: JSONObject,
    val signature: String
) {
    override fun toString(): String =
        "JsonWebToken(header='$header', payload=$payload, signature='$signature')"

    companion object Parser {
        fun decodePayload(base64EncodedPayload: String): Result<JSONObject, HttpError> =
            try {
                // Invalid Base64 makes decode throw IllegalArgumentException, which the catch
                // below turns into a Failure.
                val decodedBytes: ByteArray =
                    Base64.decode(base64EncodedPayload, Base64.URL_SAFE)

                // Non-blank input that yields no bytes fails here, while blank input falls through
                // and fails when an empty string is parsed as JSON.
                if (base64EncodedPayload.trim().isNotEmpty() && decodedBytes.isEmpty()) {
                    val error = HttpError.InvalidJsonWebTokenFormat()
                    Failure(error)
                } else {
                    val decodedJsonString = String(decodedBytes, Charsets.UTF_8)
                    // Throws JSONException when the decoded text is not a JSON object, which is
                    // also caught below.
                    val decodedJsonObject = JSONObject(decodedJsonString)
                    Success(decodedJsonObject)
                }
            } catch (error: Exception) {
                // The log message includes the raw payload string.
                L.logWarn(moduleName, error) { "decodePayload(): Failed to decode $base64EncodedPayload." }
                val httpClientError = HttpError.InvalidJsonWebTokenFormat(
                    ContextualizedErrorContext.ofThrowable(error)
                )
                Failure(httpClientError)
            }

        /**
         * String.split keeps empty parts, so "h.p.s" and "h..s" both give three parts, but "h.p"
         * or "h.p.s.x" fail here.
         */
        fun parse(string: String): Result<JsonWebToken, HttpError> =
            string.split(".").let { components ->
                if (components.size != 3) {
                    val error = HttpError.InvalidJsonWebTokenFormat(
                        ContextualizedErrorContext
                            .ofReason("Invalid format. Expected `[HEADER].[PAYLOAD].[SIGNATURE]`")
                    )
                    Failure(error)
                } else {
                    // A payload failure is passed on as the result, and the header and signature
                    // are never examined.
                    when (val result = decodePayload(components[1])) {
                        is Success -> Success(JsonWebToken(components[0], result.result, components[2]))
                        is Failure -> result.convert()
                    }
                }
            }

        fun parseOrNull(string: String): JsonWebToken? =
            when (val result = parse(string)) {
                is Success -> result.result
                is Failure -> {
                    // The failure is logged and replaced by null, so callers lose the error
                    // detail.
                    L.warnFailureWithModule(moduleName, result) { "parseOrNull(): Failed to parse JWT." }
                    null
                }
            }
    }
}
