/*
 * Builds a DynamicConfiguration from the flags the Flagsmith service has loaded. One flag supplies
 * the forced-version alert and another supplies the maintenance window. Each value is null when
 * its flag is absent or no flags are loaded.
 */
package uk.co.obtenix.mybentley.cms.domain

import uk.co.obtenix.mybentley.cms.data.FlagsmithService
import uk.co.obtenix.mybentley.cms.data.model.DynamicConfiguration
import uk.co.obtenix.mybentley.cms.data.model.FlagID
import uk.co.obtenix.mybentley.cms.data.model.ForcedAppVersion
import uk.co.obtenix.mybentley.cms.data.model.MaintenanceMode
import uk.co.obtenix.mybentley.util.loadables.jsonConfig

class FlagsmithDynamicConfigurationProvider(private val flagsmithService: FlagsmithService) : DynamicConfigurationProvider {
    override fun getConfiguration(): DynamicConfiguration =
            DynamicConfiguration(
                    forcedAppVersion = getForcedAppVersion(),
                    maintenanceMode = getMaintenanceMode()
            )

    /**
     * If several flags share the ID, the first one wins. A missing flag list is treated as empty,
     * which gives null.
     */
    private fun getForcedAppVersion() =
            flagsmithService
                    .flagsLoadable
                    .value
                    .orEmpty()
                    .firstOrNull { it.flagID == FlagID.MINIMUM_FORCED_APP_VERSION }
                    ?.let {
                        // The flag's value becomes the alert text and its enabled state decides
                        // whether the update is forced.
                        ForcedAppVersion(
                                minimumForcedAppVersion = it.value,
                                isForcedUpdateEnabled = it.enabled
                        )
                    }

    // The flag's value holds the maintenance window as JSON; the flag's own state decides whether it is enabled.
    private fun getMaintenanceMode() =
            flagsmithService
                    .flagsLoadable
                    .value
                    .orEmpty()
                    .firstOrNull { it.flagID == FlagID.MAINTENANCE_MODE }
                    ?.let { flag ->
                        flag.value?.let { word ->
                            jsonConfig
                                    .decodeFromString(MaintenanceMode.serializer(), word)
                                    ?.let { it.isMaintenanceModeEnabled = flag.enabled; it }
                        }
                    }
}
