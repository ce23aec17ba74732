/*
 * Reads the per-VIN remote start key from a preferences DataStore, using a key name built with the
 * crypto helper, and turns both absence and any read error into null.
 */
package technology.cariad.cat.connectedvehicle.mobiledevicepairing

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.serialization.builtins.serializer
import technology.cariad.cat.keystore.Crypto
import technology.cariad.cat.loggerinterface.Logger
import technology.cariad.cat.persistence.ObjectPreferencesKey
import technology.cariad.cat.persistence.createPreferencesKey
import technology.cariad.cat.persistence.defaultJson
import technology.cariad.cat.persistence.readPreference
import technology.cariad.cat.rcc.common.log.TAG

class MobileDevicePairingPersistence internal constructor(
    private val dataStore: DataStore<Preferences>,
    private val crypto: Crypto,
) {
    suspend fun getRemoteStartKey(vin: String): String? {
        return try {
            val objectPreferencesKey: ObjectPreferencesKey<String> = getPreferencesKey(vin)
            // firstOrNull takes only the current snapshot rather than observing updates; an empty
            // flow gives null.
            val firstElement: Preferences? = dataStore.data.firstOrNull()
            firstElement?.readPreference(objectPreferencesKey, String.serializer(), defaultJson)
        } catch (exception: Exception) {
            // Errors are logged and swallowed, so callers cannot tell a failed read from a key
            // that was never stored.
            Logger.error(
                tag = this.TAG, throwable = exception, message = {
                    "Failed to get remote start key from persistence. Check logs for error reason. Returning null."
                }
            )
            return null
        }
    }

    private fun getPreferencesKey(vin: String): ObjectPreferencesKey<String> {
        // Each VIN gets its own key; for example, VIN ABC gives
        // mobiledevicepairing.ABC.remotestartkey before conversion.
        return createPreferencesKey<String>("mobiledevicepairing.$vin.remotestartkey", 1, crypto)
    }
}
