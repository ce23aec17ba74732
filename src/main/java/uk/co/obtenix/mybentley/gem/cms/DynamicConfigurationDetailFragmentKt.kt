/*
 * Shows a read-only debug view of the CMS dynamic configuration in Compose. The lambda wraps the
 * content composable so a host screen can take it as its content slot. The content collects the
 * configuration from CMSManager as Compose state, so each new value recomposes the screen. It then
 * lays out two sections of title/value rows, one for the forced update fields and one for the
 * maintenance mode fields.
 */
package uk.co.obtenix.mybentley.gem.cms

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import de.ixmevex.compose.widgets.BentleyListSectionHeader
import de.ixmevex.compose.widgets.BentleyListItem
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.cms.data.model.DynamicConfiguration
import uk.co.obtenix.mybentley.cms.domain.CMSManager
import uk.co.obtenix.mybentley.util.kotlin.composeString

internal val dynamicConfigurationLambda: @Composable () -> Unit = {
    DynamicConfigurationDetailContent()
}

@Composable
internal fun DynamicConfigurationDetailContent() {
    // The value is read during composition, so the State read is tracked and a new emission
    // redraws these rows.
    val dynamicConfiguration = readConfiguration(CMSManager.observeConfiguration().collectAsState())
    // A null configuration draws nothing at all, not even the section headers.
    dynamicConfiguration?.also { configuration ->
        Column {
            BentleyListSectionHeader(sectionHeaderTitle = composeString(id = R.string.dynamic_configuration_forced_app_version))
            // forcedAppVersion can be null; the safe calls then turn every row value into the
            // literal text "null" instead of hiding the rows.
            configuration.forcedAppVersion.also { forcedAppVersion ->
                BentleyListItem(title = "minimumForcedAppVersion", content = "${forcedAppVersion?.minimumForcedAppVersion}")
                BentleyListItem(title = "isForcedUpdateEnabled", content = "${forcedAppVersion?.isForcedUpdateEnabled}")
            }

            BentleyListSectionHeader(sectionHeaderTitle = composeString(id = R.string.dynamic_configuration_maintenance_mode))
            // Same rule here: a null maintenanceMode still shows all five rows, each with the
            // value "null".
            configuration.maintenanceMode.also { maintenanceMode ->
                BentleyListItem(title = "startDate", content = "${maintenanceMode?.startDate}")
                BentleyListItem(title = "endDate", content = "${maintenanceMode?.endDate}")
                BentleyListItem(title = "informationStartDate", content = "${maintenanceMode?.informationStartDate}")
                BentleyListItem(title = "informationEndDate", content = "${maintenanceMode?.informationEndDate}")
                BentleyListItem(title = "isMaintenanceModeEnabled", content = "${maintenanceMode?.isMaintenanceModeEnabled}")
            }
        }
    }
}

/**
 * State.value is read inside a call made from the composable, so Compose still records the read
 * for recomposition.
 */
private fun readConfiguration(state: State<DynamicConfiguration?>) = state.value
