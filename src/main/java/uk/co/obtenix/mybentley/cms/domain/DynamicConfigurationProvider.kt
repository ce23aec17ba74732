/*
 * The single operation through which CMSManager gets a configuration from either backend.
 */
package uk.co.obtenix.mybentley.cms.domain

import uk.co.obtenix.mybentley.cms.data.model.DynamicConfiguration

interface DynamicConfigurationProvider {
    fun getConfiguration(): DynamicConfiguration
}
