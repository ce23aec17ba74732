/*
 * Hosts the speed alert editor as a Compose view inside a fragment, with a profile name field and
 * a speed picker. Both controls read their values from editingViewModel.definition and send edits
 * back through the view model's update methods, so the view model owns the edited state. Instances
 * should come from newInstance, which sets editingViewModel before onCreateView reads it.
 */
package uk.co.obtenix.mybentley.alerts.speed.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alerts.speed.ui.viewmodel.SpeedAlertDefinitionEditingViewModel
import uk.co.obtenix.mybentley.alerts.speed.ui.viewmodel.SpeedAlertDefinitionViewModel
import uk.co.obtenix.mybentley.alerts.ui.AlertsEditFragment
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForBaseFragment
import uk.co.obtenix.mybentley.util.kotlin.composeString
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs

class SpeedAlertEditingFragment :
    AlertsEditFragment<SpeedAlertDefinitionEditingViewModel, SpeedAlertDefinitionViewModel>() {

    /**
     * This is an initialised property, so the title is resolved once, when the fragment object is
     * constructed.
     */
    override val title: String = getStringWithArgs(R.string.speed_alert_title)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = bentleyComposeViewForBaseFragment(inflater) {
        AlertEditingScreen(composeString(R.string.speed_alert_editing_header)) {
            AlertProfileName(
                name = editingViewModel.getName(),
                onValueChange = editingViewModel::updateName
            )
            // The picker receives the speedLimitState holder itself rather than its value, and
            // onSpeedChanged applies the new limit.
            AlertSpeedPicker(
                alertSpeedValue = editingViewModel.definition.speedLimitState,
                onValueChange = editingViewModel::onSpeedChanged
            )
        }
    }

    companion object {
        fun newInstance(
            editingViewModel: SpeedAlertDefinitionEditingViewModel,
            isNewDefinition: Boolean,
        ) = SpeedAlertEditingFragment().apply {
            // This property is set after construction, so it is only ready once newInstance
            // returns.
            this.editingViewModel = editingViewModel
            // isNewDefinition is stored in the inherited isNew property.
            this.isNew = isNewDefinition
        }
    }
}
