/*
 * Reads the country coordinate bounds stored under a fixed key and parses them into
 * CoordinateBounds. It returns null when nothing is stored or when the stored JSON cannot be
 * parsed, and logs a warning in the second case.
 */
package uk.co.obtenix.mybentley.navigation.map.data

import android.content.Context
import org.json.JSONException
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.common.persistence.PersistenceHelper
import uk.co.obtenix.mybentley.navigation.model.CoordinateBounds

fun getCurrentCountryCoordinateBounds(context: Context): CoordinateBounds? {
    return PersistenceHelper.restoreJSONObject(context, "PERSISTENCE_KEY_COUNTRY_BOUNDS")?.let {
        try {
            CoordinateBounds.fromJson(it)
        } catch (e: JSONException) {
            L.logWarn(e) { "getCurrentCountryCoordinateBounds(): Could not restore coordinate bounds!" }
            null
        }
    }
}
