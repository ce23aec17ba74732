/*
 * Checks readPreference on preferences built in memory: a stored JSON object is unwrapped to its
 * data field, a key with a Crypto has its text Base64-decoded and decrypted first, a missing key
 * reads as null, and an object without data fails.
 */
package technology.cariad.cat.persistence

import androidx.datastore.preferences.core.mutablePreferencesOf
import kotlinx.serialization.builtins.serializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import technology.cariad.cat.keystore.Crypto

class DataStoreObjectStorageTest {
    /** Decodes by reversing the bytes, so a value that skipped the crypto reads wrong. */
    private val reversing = object : Crypto {
        override fun decrypt(data: ByteArray) = Result.success(data.reversedArray())
    }

    @Test
    fun readsThePayloadOfAPlainAndOfAnEncryptedKey() {
        val plain = createPreferencesKey<String>("plain", 1, null)
        val sealed = createPreferencesKey<String>("sealed", 1, reversing)
        // The stored form wraps the payload under data, next to a version.
        val stored = """{"data":"remote start key","version":1}"""
        // The sealed value is stored as Base64 of the reversed bytes, so it reads right only if
        // readPreference decodes it and then runs the key's decrypt.
        val preferences = mutablePreferencesOf(
            plain.preferencesKey to stored,
            sealed.preferencesKey to kotlin.io.encoding.Base64.encode(stored.toByteArray().reversedArray()),
        )

        assertEquals("remote start key", preferences.readPreference(plain, String.serializer()))
        assertEquals("remote start key", preferences.readPreference(sealed, String.serializer()))
        assertNull(mutablePreferencesOf().readPreference(plain, String.serializer()))
    }

    @Test(expected = IllegalStateException::class)
    fun aStoredValueWithoutDataIsRejected() {
        val key = createPreferencesKey<String>("key", 1, null)
        mutablePreferencesOf(key.preferencesKey to """{"value":"x"}""").readPreference(key, String.serializer())
    }
}
