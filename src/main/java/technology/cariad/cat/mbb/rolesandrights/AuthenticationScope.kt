/*
 * Pairs an authorization scope with its authentication level and reads it from two JSON shapes:
 * the server's, where the scope text is under content, and the class's own serialized form, where
 * it is under scope.
 */
package technology.cariad.cat.mbb.rolesandrights

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.extensions.putString
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

data class AuthenticationScope(
    val scope: String,
    val authLevel: String
) : JSONSerializable {

    override fun serialize(): JSONObject =
        JSONObject()
            .putString(scope, "scope")
            .putString(authLevel, "authLevel")

    /**
     * Reads back what serialize writes, using the scope key.
     */
    companion object : JSONInstantiator<AuthenticationScope> {
        override fun fromJson(jsonObject: JSONObject): AuthenticationScope =
            AuthenticationScope(
                scope = jsonObject.getStringPath("scope"),
                authLevel = jsonObject.getStringPath("authLevel")
            )
    }

    /**
     * Reads the server shape, where the scope text is stored under content.
     */
    constructor(jsonObject: JSONObject) : this(
        scope = jsonObject.getStringPath("content"),
        authLevel = jsonObject.getStringPath("authLevel")
    )
}
