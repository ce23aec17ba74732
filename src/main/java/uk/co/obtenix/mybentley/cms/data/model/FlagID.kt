/*
 * The Flagsmith feature flags the app reads: the minimum app version a user must update to, and
 * the maintenance mode.
 */
package uk.co.obtenix.mybentley.cms.data.model

import technology.cariad.cat.utility.json.StringEnum

enum class FlagID(override val value: String) : StringEnum {
    MINIMUM_FORCED_APP_VERSION("minimum_forced_app_version"),
    MAINTENANCE_MODE("maintenance_mode"),
    ;

    companion object {
        /**
         * The flag named by identifier, or null for a flag the app does not know.
         */
        operator fun get(identifier: String): FlagID? = entries.firstOrNull { it.value == identifier }
    }
}
