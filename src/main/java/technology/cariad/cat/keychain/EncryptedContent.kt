/*
 * Bundles stored content with a cipher and the callback that rebuilds the value.
 */
package technology.cariad.cat.keychain

import javax.crypto.Cipher
import kotlinx.serialization.json.JsonElement

class EncryptedContent<T>(
    val contentInformation: ContentInformation,
    internal var cipher: Cipher,
    val instantiate: (data: JsonElement) -> T
)
