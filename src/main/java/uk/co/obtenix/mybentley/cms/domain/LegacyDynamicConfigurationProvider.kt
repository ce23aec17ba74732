/*
 * Passes the legacy service's loaded configuration straight through as the app's configuration.
 */
package uk.co.obtenix.mybentley.cms.domain

import uk.co.obtenix.mybentley.cms.data.LegacyDynamicConfigurationService
import uk.co.obtenix.mybentley.cms.data.model.DynamicConfiguration

class LegacyDynamicConfigurationProvider(private val legacyService: LegacyDynamicConfigurationService) : DynamicConfigurationProvider {
    /**
     * No copying or mapping is done; whatever the loadable holds right now is returned.
     */
    override fun getConfiguration(): DynamicConfiguration = legacyService.cmsTaskLoadable.value
}
