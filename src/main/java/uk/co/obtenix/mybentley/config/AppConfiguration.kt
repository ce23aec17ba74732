/*
 * Base class for app configuration that loads URL settings from a bundled JSON asset when
 * constructed.
 */
package uk.co.obtenix.mybentley.config

import org.json.JSONObject
import uk.co.obtenix.mybentley.util.loadables.loadJsonObjectFromAsset

abstract class AppConfiguration {

    val urlConfig: JSONObject? = loadJsonObjectFromAsset("assets/url-configuration.json")
}
