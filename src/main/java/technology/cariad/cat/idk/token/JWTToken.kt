/*
 * Holds a raw JSON web token and moves it between JSON and a keychain. A token becomes a one-field
 * JSON object and is read back from the same field. readFromKeychain turns a failed lookup into a
 * logged warning and null. removeFromKeychain calls remove on the key and reports its result.
 */
package technology.cariad.cat.idk.token

import kotlinx.serialization.json.JsonElement
import org.json.JSONObject
import technology.cariad.cat.idk.IdentityKit.Error
import technology.cariad.cat.idk.moduleName
import technology.cariad.cat.keychain.Keychain
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.extensions.putString
import technology.cariad.cat.utility.extensions.warnSdkErrorWithModule
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success

/**
 * Represents the raw json web token.
 *
 * @param rawValue The JWT token as [String].
 */
public data class JWTToken(
    val rawValue: String
) : JSONSerializable {

    /**
     * The field name comes from the property reference, so it is "rawValue" and stays in step with
     * fromJsonElement, which reads the same name.
     */
    override fun serialize(): JSONObject {
        return JSONObject()
            .putString(rawValue, ::rawValue.name)
    }

    public companion object {

        public fun fromJsonElement(jsonElement: JsonElement): JWTToken {
            // The kotlinx element is turned into text and parsed again as org.json, because the
            // path helper works on JSONObject.
            val json = JSONObject(jsonElement.toString())
            val token = json.getStringPath(JWTToken::rawValue.name)
            return JWTToken(token)
        }

        /**
         * Tries to read a [JWTToken] from the keychain.
         * @param keychainTokenKey key for the value containing the user token.
         * @return returns the JWTToken or null if it could not be retrieved
         */
        public fun readFromKeychain(
            keychainTokenKey: String,
            keychain: Keychain
        ): JWTToken? {
            // The keychain runs fromJsonElement on the stored element, so a stored value that does
            // not match the serialize format shows up as a Failure here.
            when (val retrieveResult = keychain.retrieve(
                keychainTokenKey
            ) { fromJsonElement(it) }
            ) {
                is Success -> {
                    return retrieveResult.result as JWTToken?
                }

                is Failure -> {
                    // The message holds only the key and not the token, so no secret goes into the
                    // log.
                    L.warnSdkErrorWithModule(
                        moduleName = moduleName,
                        sdkError = retrieveResult.error
                    ) { keychainReadFailureMessage(keychainTokenKey) }
                }
            }

            // Reached only after a failure: the caller cannot tell a missing entry from one that
            // cannot be read.
            return null
        }

        /**
         * Removes the value stored for [keychainTokenKey] from the keychain.
         * @param keychainTokenKey key for the value containing the user token.
         * @return the Result/Error
         */
        public fun removeFromKeychain(
            keychainTokenKey: String,
            keychain: Keychain
        ): Result<Unit, Error> {
            // Only remove is called here, so success means the entry for the key is deleted and
            // nothing new is written.
            when (val clearResult = keychain.remove(keychainTokenKey)) {
                is Success -> {
                    return Success(Unit)
                }

                is Failure -> {
                    // The keychain error is wrapped into the IdentityKit error type so callers
                    // handle one error family.
                    return Failure(
                        Error.Keychain(clearResult.error)
                    )
                }
            }
        }

        private fun keychainReadFailureMessage(
            keychainTokenKey: String
        ): String {
            return "readFromKeychain(): Failed to retrieve JWTToken for keychainTokenKey = ${keychainTokenKey}."
        }
    }
}
