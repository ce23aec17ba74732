/*
 * Reads identity and vehicle claims out of JSON Web Tokens taken from access tokens or
 * Authorization header values. Each claim extractor reads one payload key and treats a JSONException,
 * a missing value or a blank string alike as absent. It wraps the outcome in Success, or in a
 * Failure holding MBBAuthError.InvalidTokenFormat. isVinToken combines the four getters to
 * decide whether a token carries every claim needed.
 */
package technology.cariad.cat.mbbauth

import org.json.JSONException
import technology.cariad.cat.httpclient.jwt.JsonWebToken
import technology.cariad.cat.httpclient.oauth.AccessToken
import technology.cariad.cat.loggerinterface.Logger
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.ofReason
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
// Aliased so that the member JSONObject.optString does not shadow the extension
import technology.cariad.cat.utility.extensions.optString as optStringOrNull

/**
 * Each message embeds the whole payload and is built only when the logger invokes the lambda it is
 * passed in.
 */
private fun JsonWebToken.userIdErrorMessage() = "userId: Unable to get userID from payload $payload."
private fun JsonWebToken.vehicleBrandErrorMessage() = "vehicleBrand: Unable to get brand from payload $payload."
private fun JsonWebToken.vehicleCountryErrorMessage() = "vehicleCountry: Unable to get country from payload $payload."
private fun JsonWebToken.vehicleVinErrorMessage() = "vehicleVin: Unable to get vin from payload $payload."

/**
 * Parses the token string on every call; null when it is not a JSON Web Token.
 */
fun AccessToken.toJsonWebToken(): JsonWebToken? = JsonWebToken.parseOrNull(token)

/**
 * String.replace removes every occurrence of the prefix, not just a leading one; "Bearer abc"
 * yields "abc".
 */
fun jsonWebTokenFromAuthorizationHeader(authorizationHeader: String): JsonWebToken? {
    // Strips the "Bearer " prefix of the header value
    return JsonWebToken.parseOrNull(authorizationHeader.replace(AUTH_HEADER_BEARER_VALUE_PREFIX, ""))
}

private const val AUTH_HEADER_BEARER_VALUE_PREFIX = "Bearer "

/**
 * Extracts a user ID from given token.
 *
 * A success holds the extracted User ID, a failure an [MBBAuthError.InvalidTokenFormat].
 */
fun JsonWebToken.extractUserId(): Result<String, MBBAuthError> = try {
        // Example: with payload {"sub":"  "} the value is blank, the next let maps it to null, and
        // the elvis returns the Failure with reason 'sub' not found in token.
        payload.optStringOrNull("sub")
    } catch (exception: JSONException) {
        // A parsing failure is only logged at info level; the null that follows sends control to
        // the same Failure as a missing claim.
        Logger.info(
            tag = "mbbauth",
            throwable = exception,
            message = { userIdErrorMessage() }
        )
        null
    }?.let { vbrnd ->
        if (vbrnd.isBlank()) null else vbrnd
    }?.let {
        Success(it)
    } ?: Failure(
        MBBAuthError.InvalidTokenFormat(
            context = ContextualizedErrorContext.ofReason("'sub' not found in token.")
        )
    )

/**
 * Extracts a vehicle brand from given token.
 *
 * A success holds the extracted vehicle brand, a failure an [MBBAuthError.InvalidTokenFormat].
 */
fun JsonWebToken.extractVehicleBrand(): Result<String, MBBAuthError> = try {
        payload.optStringOrNull("vbnd")
    } catch (exception: JSONException) {
        Logger.info(
            tag = "mbbauth",
            throwable = exception,
            message = { vehicleBrandErrorMessage() }
        )
        null
    }?.let { vbrnd ->
        if (vbrnd.isBlank()) null else vbrnd
    }?.let {
        Success(it)
    } ?: Failure(
        MBBAuthError.InvalidTokenFormat(
            context = ContextualizedErrorContext.ofReason("'vbnd' not found in token.")
        )
    )

/**
 * Extracts a vehicle country code from given token.
 *
 * A success holds the extracted country code, a failure an [MBBAuthError.InvalidTokenFormat].
 */
fun JsonWebToken.extractVehicleCountry(): Result<String, MBBAuthError> = try {
        payload.optStringOrNull("vctr")
    } catch (exception: JSONException) {
        Logger.info(
            tag = "mbbauth",
            throwable = exception,
            message = { vehicleCountryErrorMessage() }
        )
        null
    }?.let { vctr ->
        if (vctr.isBlank()) null else vctr
    }?.let {
        Success(it)
    } ?: Failure(
        MBBAuthError.InvalidTokenFormat(
            context = ContextualizedErrorContext.ofReason("'vctr' not found in token.")
        )
    )

/**
 * Extracts a vehicle Vin code from given token.
 *
 * A success holds the extracted Vin code, a failure an [MBBAuthError.InvalidTokenFormat].
 */
fun JsonWebToken.extractVehicleVin(): Result<String, MBBAuthError> = try {
        // The VIN is returned exactly as stored; only blank values are rejected, and its length
        // and characters are not checked.
        payload.optStringOrNull("vin")
    } catch (exception: JSONException) {
        Logger.info(
            tag = "mbbauth",
            throwable = exception,
            message = { vehicleVinErrorMessage() }
        )
        null
    }?.let { vin ->
        if (vin.isBlank()) null else vin
    }?.let {
        Success(it)
    } ?: Failure(
        MBBAuthError.InvalidTokenFormat(
            context = ContextualizedErrorContext.ofReason("'vin' not found in token.")
        )
    )

/**
 * Check if vehicle brand, vehicle country, vin number and user ID
 * are available to verify a token.
 *
 * @return True if vehicle brand, vehicle country, vin and userId (sub) are present, false otherwise.
 */
fun JsonWebToken.isVinToken(): Boolean {
    // Evaluation short-circuits, so a token without 'vbnd' returns false before country, VIN and
    // sub are read; each getter re-reads the payload on every call.
    return extractVehicleBrand() is Success && extractVehicleCountry() is Success && extractVehicleVin() is Success && extractUserId() is Success
}
