/*
 * Helpers that convert JWTToken values to JSON elements and write them to a keychain. Both
 * converters build the element from JWTToken.serialize, so stored data always uses the "rawValue"
 * field. storeInKeychain retries the write once when the keychain reports an encryption error, and
 * turns any remaining error into a Failure.
 */
package technology.cariad.cat.idk.token

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import org.json.JSONObject
import technology.cariad.cat.idk.IdentityKit.Error
import technology.cariad.cat.keychain.Keychain
import technology.cariad.cat.utility.extensions.optStringPath
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success

internal fun toJsonElement(jwtToken: JWTToken): JsonElement {
    return Json.parseToJsonElement(
        jwtToken.serialize().toString()
    )
}

internal fun toJsonElementForKeychain(jwtToken: JWTToken): JsonElement {
    return Json.parseToJsonElement(
        jwtToken.serialize().toString()
    )
}

/**
 * Null when the path has no string. Otherwise the string is wrapped as-is, with no check that it
 * is a JWT.
 */
internal fun JSONObject.fromJsonField(key: String): JWTToken? {
    this.optStringPath(key)?.let {
        return JWTToken(it)
    }
    return null
}

internal fun JWTToken.storeInKeychain(
    keychainTokenKey: String,
    keychain: Keychain
): Result<Unit, Error> {
    // The keychain returns an error or null, not a Result; null means the write worked.
    val keychainError = keychain.store(
        key = keychainTokenKey,
        value = this,
        serializer = { toJsonElement(this) }
    )

    if (keychainError != null) {

        // The error is wrapped and unwrapped only to match on its keychain type.
        val result: Result<Unit, Error> = when (val error = Error.Keychain(keychainError).keychainError) {
            is Keychain.Error.Encryption -> {
                // The encryption case gets exactly one retry with the second converter. Its error,
                // if any, becomes the result, and null becomes Success.
                keychain.store(
                    key = keychainTokenKey,
                    value = this,
                    serializer = { toJsonElementForKeychain(this) }
                )?.let {
                    Failure(Error.Keychain(it))
                } ?: Success(Unit)
            }

            else -> {
                // Every other keychain error fails right away, with no retry.
                Failure(Error.Keychain(keychainError))
            }
        }

        return result
    }

    return Success(Unit)
}
