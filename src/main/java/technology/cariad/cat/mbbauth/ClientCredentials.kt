/*
 * Holds an OAuth client ID and an optional refresh token, and persists them in a Keychain as JSON.
 * serialize writes the keys clientId and refreshToken, and fromJson reads the same keys back, so
 * the two must stay in step. toJsonElement and fromJsonElement convert between org.json objects
 * and kotlinx JsonElement by going through JSON text. That lets keychain storage and decoding use
 * the same serialized form.
 */
package technology.cariad.cat.mbbauth

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import org.json.JSONObject
import technology.cariad.cat.keychain.Keychain
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.extensions.optStringOrNull
import technology.cariad.cat.utility.extensions.putString
import technology.cariad.cat.utility.extensions.putStringOmitNull
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success

/**
 * Client credentials, including the refresh token to obtain new access tokens.
 *
 * @property clientID The ID of the current OAuth client.
 * @property refreshToken The refresh token used to obtain new access tokens.
 */
data class ClientCredentials internal constructor(
    val clientID: String,
    val refreshToken: String?
) : JSONSerializable {

    override fun serialize(): JSONObject {
        return JSONObject()
            .putString(clientID, "clientId")
            .putStringOmitNull(refreshToken, "refreshToken")
    }

    /**
     * The store call returns an exception on failure or null on success, and that becomes Failure
     * or Success here.
     */
    fun saveToKeychain(keychain: Keychain, key: String): Result<Unit, Keychain.Error> {
        val ex = keychain.store(key, this, serializer = { toJsonElement(this) })
        if (ex != null) {
            return Failure(ex)
        }
        else {
            return Success(Unit)
        }
    }

    companion object : JSONInstantiator<ClientCredentials> {

        /**
         * Function decoding [ClientCredentials] from a [JsonElement].
         */
        val decoder: (JsonElement) -> ClientCredentials
            get() = ::fromJsonElement

        @Suppress("UNCHECKED_CAST")
        fun loadFromKeychain(keychain: Keychain, keychainKey: String): Result<ClientCredentials?, Keychain.Error> {
            return keychain.retrieve(keychainKey, instantiate = decoder) as Result<ClientCredentials?, Keychain.Error>
        }

        /**
         * Removes the record stored under the key; Success(false) when there was none.
         */
        fun deleteFromKeychain(keychain: Keychain, key: String): Result<Boolean, Keychain.Error> =
            keychain.remove(key)

        /**
         * The refresh token is read with optStringOrNull, so a record saved without one
         * (putStringOmitNull left the key out) loads with refreshToken null.
         */
        override fun fromJson(jsonObject: JSONObject): ClientCredentials {
            return ClientCredentials(
                jsonObject.getStringPath("clientId"),
                jsonObject.optStringOrNull("refreshToken")
            )
        }

        /**
         * Converts by way of the string form, so the keychain sees exactly what serialize
         * produces.
         */
        private fun toJsonElement(clientCredentials: ClientCredentials) :
                JsonElement =
            Json.parseToJsonElement(clientCredentials.serialize().toString())

        private fun fromJsonElement(jsonElement: JsonElement): ClientCredentials =
            fromJson(JSONObject(jsonElement.toString()))
    }
}
