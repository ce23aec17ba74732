package technology.cariad.cat.mbbauth

import technology.cariad.cat.httpclient.oauth.AccessToken

/**
 * Represents an access token that is safe to use immediately.
 */
data class AuthenticationToken internal constructor(
    val accessToken: AccessToken,
    val clientID: String
)
