/*
 * Holds the tokens parsed from a token endpoint JSON body; the id_token string is required, while
 * the refresh token is nullable.
 */
package technology.cariad.cat.idk.token

import org.json.JSONObject
import technology.cariad.cat.httpclient.oauth.AccessToken
import technology.cariad.cat.utility.extensions.getStringPath

data class TokenResponse(
    val accessToken: AccessToken,
    val refreshToken: JWTToken?,
    val idToken: JWTToken,
) {
    internal constructor(jsonObject: JSONObject) : this(
        accessToken = AccessToken(jsonObject),
        refreshToken = jsonObject.fromJsonField("refresh_token"),
        idToken = JWTToken(jsonObject.getStringPath("id_token"))
    )
}
