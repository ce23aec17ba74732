/*
 * Keeps the phone's Ed25519 key pair for Bluetooth identification and car-to-phone pairing. The
 * pair is generated through GenX on first demand, kept in the app's storage under
 * "ble_key_pair" and handed to BLE identification, which uploads its public key, and to the
 * pairing manager, which also gets a keychain-backed secure storage from here. A legacy pair from
 * an earlier app version is imported when no pair is stored yet. reset deletes the pair, so the
 * next demand generates a new one.
 */
package uk.co.obtenix.mybentley.bluetooth

import android.content.Context
import org.json.JSONObject
import technology.cariad.cat.bleident.BLEIdent
import technology.cariad.cat.genx.GenXError
import technology.cariad.cat.genx.crypto.EdDSASigning
import technology.cariad.cat.keychain.Keychain
import technology.cariad.cat.lccutility.securestorage.SecureStorage
import technology.cariad.cat.lccutility.securestorage.keychain.KeychainSecureStorage
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import uk.co.obtenix.mybentley.common.data.configuration.BackendConfiguration
import uk.co.obtenix.mybentley.common.persistence.PersistenceHelper
import uk.co.obtenix.mybentley.errorhandling.WrappedFWError

class KeyPairManager(
    private val backendConfiguration: BackendConfiguration,
    private val mbbConnector: MBBConnector,
    private val context: Context,
) : BLEIdent.KeyPairProvider {

    /**
     * The signing pair in the form BLE identification stores and uploads; both keys are written
     * as hex strings.
     */
    class KeyPair(val keyPair: EdDSASigning.KeyPair) : BLEIdent.KeyPair {
        override val publicKey: ByteArray
            get() = keyPair.publicKey.rawValue

        override val privateKey: ByteArray
            get() = keyPair.privateKey.rawValue

        override fun serialize(): JSONObject = JSONObject()
            .put(KEY_PUBLIC_KEY, publicKey.toHex())
            .put(KEY_PRIVATE_KEY, privateKey.toHex())
    }

    /**
     * The current pair, or null until one is generated or imported.
     */
    var keyPair: KeyPair? = PersistenceHelper.restoreJSONObject(context, PERSISTENCE_KEY)?.let(::decodeOrNull)
        private set

    fun getStoredKeyPair(): KeyPair? = keyPair

    /**
     * The secure storage the pairing manager keeps its pairings in, backed by the app's keychain.
     */
    fun getBackendKeyServer(): SecureStorage = KeychainSecureStorage(Keychain.createKeychain(context))

    /**
     * The pair the pairing manager signs with; null until a pair exists.
     */
    fun getPairingKeyPair(): EdDSASigning.KeyPair? = keyPair?.keyPair

    /**
     * Takes over a pair from an earlier app version; false when its keys are not an Ed25519 pair.
     */
    fun importLegacyKeyPair(legacyKeyPair: BLEIdent.KeyPair): Boolean {
        val publicKey = EdDSASigning.PublicKey(legacyKeyPair.publicKey) ?: return false
        val privateKey = EdDSASigning.PrivateKey(legacyKeyPair.privateKey) ?: return false
        store(KeyPair(EdDSASigning.KeyPair(publicKey, privateKey)))
        return true
    }

    fun reset() {
        keyPair = null
        PersistenceHelper.removeJSONObject(context, PERSISTENCE_KEY)
    }

    /**
     * The stored pair, or a newly generated one, which is then stored.
     */
    override suspend fun provideKeyPair(): Result<BLEIdent.KeyPair, SDKError> {
        keyPair?.let { return Success(it) }
        val generated = EdDSASigning.KeyPair.generate()
        return generated.getOrNull()?.let { newKeyPair ->
            KeyPair(newKeyPair).also(::store).let { Success(it) }
        } ?: Failure(WrappedFWError.GenXError(generated.exceptionOrNull() as GenXError))
    }

    override fun decodeKeyPair(json: JSONObject): BLEIdent.KeyPair =
        decodeOrNull(json) ?: throw IllegalArgumentException("No Ed25519 key pair in $json")

    private fun store(newKeyPair: KeyPair) {
        keyPair = newKeyPair
        PersistenceHelper.persistJSONObject(context, PERSISTENCE_KEY) { newKeyPair.serialize() }
    }

    private fun decodeOrNull(json: JSONObject): KeyPair? {
        val publicKey = json.optString(KEY_PUBLIC_KEY).takeIf { it.isNotEmpty() } ?: return null
        val privateKey = json.optString(KEY_PRIVATE_KEY).takeIf { it.isNotEmpty() } ?: return null
        return EdDSASigning.KeyPair(publicKey, privateKey)?.let(::KeyPair)
    }

    companion object {
        private const val PERSISTENCE_KEY = "ble_key_pair"
        private const val KEY_PUBLIC_KEY = "publicKey"
        private const val KEY_PRIVATE_KEY = "privateKey"

        private fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it) }
    }
}
