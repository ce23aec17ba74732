/*
 * Reads typed objects back from DataStore preferences. The stored string is first passed through
 * the key's Crypto decodeBase64String when the key has one. It is then parsed as JSON whose "data"
 * field is deserialized with the given serializer. createPreferencesKey builds that key, and
 * defaultJson ignores unknown fields.
 */
@file:JvmName("DataStoreObjectStorageKt")

package technology.cariad.cat.persistence

import androidx.datastore.preferences.core.Preferences
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import technology.cariad.cat.keystore.Crypto

inline fun <reified T> Preferences.readPreference(
    key: ObjectPreferencesKey<T>,
    serializer: KSerializer<T>,
    json: Json = defaultJson,
): T? {
    val dataString = this[key.preferencesKey] ?: return null
    return when (key.crypto) {
        null -> decodeData(dataString, serializer, json)
        else -> {
            // getOrThrow rethrows a failed decode rather than returning null, so a corrupt
            // protected value makes the whole read throw.
            val decodedDataString = key.crypto.decodeBase64String(dataString).getOrThrow()
            decodeData(decodedDataString, serializer, json)
        }
    }
}

inline fun <reified T> createPreferencesKey(
    name: String,
    currentFormatVersion: Int,
    crypto: Crypto?,
) = ObjectPreferencesKey<T>(name, currentFormatVersion, crypto)

val defaultJson =
    Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

fun <T> decodeData(
    serializedData: String,
    serializer: KSerializer<T>,
    json: Json = defaultJson,
): T {
    val persistedData = json.decodeFromString<JsonElement>(serializedData)

    // Stored values must be an object wrapping the payload, e.g. {"data":{...}}. A non-object or a
    // missing data field throws.
    val data =
        persistedData.jsonObject["data"]
            ?: throw IllegalStateException("Key data should never be missing in $persistedData!")

    return json.decodeFromJsonElement(serializer, data)
}
