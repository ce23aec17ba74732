package technology.cariad.cat.lccutility

import kotlin.reflect.typeOf
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.Serializable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import technology.cariad.cat.keychain.Keychain
import technology.cariad.cat.keystore.FakeAndroidKeyStore
import technology.cariad.cat.lccutility.securestorage.SecureStorage
import technology.cariad.cat.lccutility.securestorage.keychain.KeychainSecureStorage

@RunWith(RobolectricTestRunner::class)
class KeychainSecureStorageTest {
    @Serializable
    data class Pairing(val vin: String, val slot: Int)

    private fun storage(): SecureStorage {
        FakeAndroidKeyStore.install()
        return KeychainSecureStorage(Keychain.createKeychain(RuntimeEnvironment.getApplication()))
    }

    @Test
    fun putsAndGetsTypedValues() = runBlocking {
        val storage = storage()
        val pairings = setOf(Pairing("WBA0000000001", 1), Pairing("WBA0000000002", 2))

        assertTrue(storage.put("pairings", pairings, typeOf<Set<Pairing>>()).isSuccess)
        assertEquals(true, storage.get("pairings").getOrThrow())
        assertEquals(pairings, storage.getTyped<Set<Pairing>>("pairings", typeOf<Set<Pairing>>()).getOrThrow())

        assertTrue(storage.remove("pairings").isSuccess)
        assertEquals(false, storage.get("pairings").getOrThrow())
        assertEquals(SecureStorage.Error.NotFound("pairings"), storage.getTyped<Set<Pairing>>("pairings", typeOf<Set<Pairing>>()).exceptionOrNull())
    }

    @Test
    fun aValueOfAnotherTypeFailsToDeserialize() = runBlocking {
        val storage = storage()
        storage.put("slot", 3, typeOf<Int>())

        val error = storage.getTyped<Pairing>("slot", typeOf<Pairing>()).exceptionOrNull()

        assertTrue(error is SecureStorage.Error.Deserialization)
    }
}
