/*
 * Holds an OAuth access token with an absolute expiry time. It is built from a token endpoint
 * response or restored from its own serialized JSON, and it reports whether it will stay valid for
 * a given margin.
 */
package technology.cariad.cat.httpclient.oauth

import java.time.Instant
import org.json.JSONObject
import technology.cariad.cat.utility.extensions.getInstant
import technology.cariad.cat.utility.extensions.getLongPath
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.extensions.optStringPath
import technology.cariad.cat.utility.extensions.putInstant
import technology.cariad.cat.utility.extensions.putString
import technology.cariad.cat.utility.extensions.putStringOmitNull
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

data class AccessToken(
    val token: String,
    val expires: Instant,
    val scope: String?
) : JSONSerializable {
    /**
     * expires_in is relative seconds and becomes an absolute Instant at parse time, so expires_in
     * 3600 read at time T gives T plus 3600 seconds.
     */
    constructor(jsonObject: JSONObject) : this(
        token = jsonObject.getStringPath("access_token"),
        expires = Instant.now().plusSeconds(jsonObject.getLongPath("expires_in")),
        scope = jsonObject.optStringPath("scope")
    )

    /**
     * Strictly greater, so with 60 seconds left forSeconds 30 gives true, while 60 or 90 gives
     * false.
     */
    fun isValidFor(forSeconds: Long): Boolean = expires > Instant.now().plusSeconds(forSeconds)

    /**
     * Uses the keys "token" and "expires" with an absolute Instant, which differ from the response
     * keys, and omits scope when it is null.
     */
    override fun serialize(): JSONObject = JSONObject()
        .putString(token, "token")
        .putInstant(expires, "expires")
        .putStringOmitNull(scope, "scope")

    /**
     * Reads the serialize() format, so a restored token keeps its stored expiry and does not add
     * expires_in again.
     */
    companion object Deserializer : JSONInstantiator<AccessToken> {
        override fun fromJson(jsonObject: JSONObject) = AccessToken(
            token = jsonObject.getStringPath("token"),
            expires = jsonObject.getInstant("expires"),
            scope = jsonObject.optStringPath("scope")
        )
    }
}
