/*
 * Shows the geofencing definition editing screen as Compose content inside the shared alerts
 * map-edit fragment. The screen puts a profile name field, a section header and a map inside
 * AlertEditingScreen. Name edits go to the editing view model, which newInstance sets on the
 * fragment together with the isNew flag before returning it.
 */
package uk.co.obtenix.mybentley.alerts.geofence.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alerts.geofence.ui.viewmodel.GeofencingDefinitionEditingViewModel
import uk.co.obtenix.mybentley.alerts.geofence.ui.viewmodel.GeofencingDefinitionViewModel
import uk.co.obtenix.mybentley.alerts.ui.AlertsMapEditFragment
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForBaseFragment
import uk.co.obtenix.mybentley.util.kotlin.composeString
import uk.co.obtenix.mybentley.util.kotlin.getAppString

class GeofencingEditingFragment :
    AlertsMapEditFragment<GeofencingDefinitionEditingViewModel, GeofencingDefinitionViewModel>() {

    /**
     * Resolved once, when the fragment is constructed.
     */
    override val title = getAppString(R.string.geofencing_editing_title)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = bentleyComposeViewForBaseFragment(inflater) {
        composeContent(inflater)
    }

    @Composable
    private fun composeContent(inflater: LayoutInflater) {
        // AlertEditingScreen takes the localized screen title and places the form below it as its
        // content.
        AlertEditingScreen(composeString(R.string.geofencing_editing_screen_title)) {
            composeForm(inflater)
        }
    }

    @Composable
    private fun composeForm(inflater: LayoutInflater) {
        val definition = editingViewModel.definition

        // A local copy of the property, so remember below is keyed on a stable value.
        val editingViewModel = this.editingViewModel

        // Keyed on the view model, the same function reference is kept across recompositions and
        // is replaced only when the view model instance changes.
        val updateProfileName = remember(editingViewModel) { editingViewModel::updateName }
        AlertProfileName(editingViewModel.getName(), updateProfileName)
        AlertSectionHeader(composeString(R.string.geofencing_editing_section_header))
        MapView(inflater)
    }

    companion object {
        fun newInstance(
            editingViewModel: GeofencingDefinitionEditingViewModel,
            isNewDefinition: Boolean
        ) = GeofencingEditingFragment().apply {
            // Both values are set before the fragment is returned, so the form finds its view
            // model when it composes.
            this.editingViewModel = editingViewModel
            isNew = isNewDefinition
        }
    }
}
