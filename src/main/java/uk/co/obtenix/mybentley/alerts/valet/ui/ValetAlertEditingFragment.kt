/*
 * Edits a valet alert definition on the shared map editing base. The Compose screen shows a
 * section header, the map and a speed picker, all under the editing title. The picker reads its
 * state from the editing view model's definition and sends changes back through updateSpeed.
 * newInstance sets the editing view model and the new flag, and onCreateView reads that view
 * model.
 */
package uk.co.obtenix.mybentley.alerts.valet.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alerts.ui.AlertsMapEditFragment
import uk.co.obtenix.mybentley.alerts.valet.ui.viewmodel.ValeAlertDefinitionEditingViewModel
import uk.co.obtenix.mybentley.alerts.valet.ui.viewmodel.ValetAlertDefinitionViewModel
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForBaseFragment
import uk.co.obtenix.mybentley.util.kotlin.composeString
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs

class ValetAlertEditingFragment :
    AlertsMapEditFragment<ValeAlertDefinitionEditingViewModel, ValetAlertDefinitionViewModel>() {

    override val title = getStringWithArgs(R.string.valet_alert_title)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = bentleyComposeViewForBaseFragment(inflater) {
        AlertEditingScreen(composeString(R.string.valet_alert_editing_title)) {
            AlertSectionHeader(composeString(R.string.valet_alert_section_header))

            MapView(inflater)

            // The picker shows this state, and the setSpeed method reference is its change
            // callback, so picked speeds reach the editing view model.
            val speedLimitState = editingViewModel.definition.speedLimitState
            AlertSpeedPicker(
                alertSpeedValue = speedLimitState,
                editingViewModel::setSpeed
            )
        }
    }

    companion object {
        /**
         * Sets the inherited properties on a new instance, so the editing view model is in place
         * before onCreateView reads it.
         */
        fun newInstance(
            editingViewModel: ValeAlertDefinitionEditingViewModel,
            isNewDefinition: Boolean
        ) = ValetAlertEditingFragment().apply {
            this.editingViewModel = editingViewModel
            this.isNew = isNewDefinition
        }
    }
}
