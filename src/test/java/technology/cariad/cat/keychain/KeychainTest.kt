package technology.cariad.cat.keychain

import java.io.File
import java.security.KeyStore
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import technology.cariad.cat.keystore.FakeAndroidKeyStore
import technology.cariad.cat.utility.result.Success
import technology.cariad.cat.utility.result.getResultOrNull

@RunWith(RobolectricTestRunner::class)
class KeychainTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var keychain: Keychain
    private val always = KeyAccessibilityAlways()
    private val text = { json: kotlinx.serialization.json.JsonElement -> json.jsonPrimitive.content }

    @Before
    fun setUp() {
        FakeAndroidKeyStore.install()
        keychain = Keychain.createKeychain(context)
    }

    @Test
    fun storesReadsAndRemovesAValueThatIsEncryptedOnDisk() {
        assertNull(keychain.store("token", "secret-token") { JsonPrimitive(it as String) })

        assertEquals(Success<Boolean, Keychain.Error>(true), keychain.contains("token"))
        assertEquals("secret-token", keychain.retrieve("token", instantiate = text).getResultOrNull())
        val file = File(getKeychainDirectory(context)).listFiles()!!.single()
        assertFalse(file.readText().contains("secret-token"))

        assertEquals(Success<Boolean, Keychain.Error>(true), keychain.remove("token"))
        assertEquals(Success<Boolean, Keychain.Error>(false), keychain.contains("token"))
        assertEquals(Success<Any?, Keychain.Error>(null), keychain.retrieve("token", instantiate = text))
    }

    @Test
    fun encryptsWithTheMasterKeyCipherAndDecryptsTheContent() {
        val (keyId, cipher) = keychain.clearAll(always).getResultOrNull()!!
        assertNull(keychain.storeEncrypted("pin", "1234", always, keyId, cipher) { JsonPrimitive(it as String) })

        val content = keychain.retrieveEncryptedContent("pin", always, text).getResultOrNull()

        assertEquals(Success<Any?, Keychain.Error>("1234"), keychain.decrypt(content))
    }

    @Test
    fun aValueWhoseMasterKeyIsGoneReadsAsAbsent() {
        keychain.store("token", "secret-token") { JsonPrimitive(it as String) }
        KeyStore.getInstance("AndroidKeyStore").apply { load(null) }.let { store ->
            store.aliases().toList().forEach(store::deleteEntry)
        }

        assertEquals(Success<Boolean, Keychain.Error>(false), keychain.contains("token"))
        assertEquals(Success<Any?, Keychain.Error>(null), keychain.retrieve("token", instantiate = text))
    }
}
