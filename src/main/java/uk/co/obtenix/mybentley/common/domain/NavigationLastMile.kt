/*
 * Navigation target that carries a last-mile event as raw JSON text.
 */
package uk.co.obtenix.mybentley.common.domain

import org.json.JSONObject
import uk.co.obtenix.mybentley.navigation.lastmile.data.LastMileEvent

data class NavigationLastMile(val lastMileEventAsJson: String) : NavigationTarget() {
	/**
	 * Parses the stored text again on every call; malformed JSON makes the JSONObject constructor
	 * throw.
	 */
	fun toLastMileEvent(): LastMileEvent {
		return LastMileEvent.fromJson(JSONObject(lastMileEventAsJson))
	}
}
