/*
 * Derives a user id from the refresh token's JWT payload.
 */
package technology.cariad.cat.mbbauth

import org.json.JSONException
import technology.cariad.cat.loggerinterface.Logger
import technology.cariad.cat.utility.result.getResultOrNull

fun userIdErrorMessage(credentials: ClientCredentials): String {
    // The message is fixed text and includes no token content.
    return "userID: Failed to parse sub from refresh token"
}

/**
 * Extracts the user id from credentials.
 * If decoding fails an Error is logged and null returned
 *
 * @return the user id if the payload  is available from the [ClientCredentials.refreshToken]
 */
fun ClientCredentials.userID() : String? {
    try {
        // The chain yields null when there is no refresh token, when no JWT can be read from it,
        // or when no user id can be extracted. A JSONException is logged under "mbbauth", and the
        // method then also returns null.
        val userId = refreshToken?.let {
            jsonWebTokenFromAuthorizationHeader(it)?.let {
                it.extractUserId()?.getResultOrNull()
            }
        }
        return userId
    }
    catch (e : JSONException) {
        Logger.error("mbbauth") { userIdErrorMessage(this) }
        return null
    }
}
