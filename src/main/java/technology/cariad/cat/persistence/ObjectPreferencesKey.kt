/*
 * Wraps a DataStore string key built from the name, together with a format version and the
 * optional Crypto that readPreference uses for decoding.
 */
package technology.cariad.cat.persistence

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import technology.cariad.cat.keystore.Crypto

class ObjectPreferencesKey<T>(
    name: String,
    val currentFormatVersion: Int,
    val crypto: Crypto?,
) {
    val preferencesKey: Preferences.Key<String> = stringPreferencesKey(name)
}
