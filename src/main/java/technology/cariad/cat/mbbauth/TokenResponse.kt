/*
 * Holds the tokens parsed from an OAuth token response JSON object.
 */
package technology.cariad.cat.mbbauth

import org.json.JSONObject
import technology.cariad.cat.httpclient.oauth.AccessToken
// Aliased so that the member JSONObject.optString does not shadow the extension
import technology.cariad.cat.utility.extensions.optString as optStringOrNull

internal data class TokenResponse(
    val accessToken: AccessToken,
    val refreshToken: String?
) {
    /**
     * The access token is read by AccessToken's own JSON constructor; refresh_token is optional
     * and becomes null when the helper finds no value.
     */
    constructor(jsonObject: JSONObject) : this(
        accessToken = AccessToken(jsonObject),
        refreshToken = jsonObject.optStringOrNull("refresh_token")
    )
}
