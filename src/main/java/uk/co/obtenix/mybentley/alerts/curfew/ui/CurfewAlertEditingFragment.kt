/*
 * Fragment for creating or editing a curfew alert. It shows an info message above a profile-name
 * field and two time pickers, start and end. Each of these reads its value from the bound editing
 * view model and sends changes back through that model's update methods. onCreateView wraps this
 * composable content in a compose view for the base fragment. newInstance sets the view model and
 * the new-or-existing flag on the instance before it is shown, and EditorContent then reads
 * editingViewModel directly.
 */
package uk.co.obtenix.mybentley.alerts.curfew.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alerts.speed.ui.viewmodel.SpeedAlertDefinitionEditingViewModel
import uk.co.obtenix.mybentley.alerts.speed.ui.viewmodel.SpeedAlertDefinitionViewModel
import uk.co.obtenix.mybentley.alerts.ui.AlertsEditFragment
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForBaseFragment
import uk.co.obtenix.mybentley.util.kotlin.composeString
import uk.co.obtenix.mybentley.util.kotlin.resolveString

class CurfewAlertEditingFragment : AlertsEditFragment<SpeedAlertDefinitionEditingViewModel, SpeedAlertDefinitionViewModel>() {

    override val title = resolveString(R.string.curfew_alert_title)

    @Composable
    private fun createViewContent() {
        AlertEditingScreen(
            toolBarTitle = composeString(R.string.curfew_alert_editing_info)
        ) {
            EditorContent()
        }
    }

    @Composable
    private fun EditorContent() {
        // The shown name comes from the view model's definition, and every edit is passed to
        // updateName rather than kept in local state.
        AlertProfileName(
            name = editingViewModel.getName(),
            onValueChange = editingViewModel::updateName
        )
        // The start and end pickers are edited independently, and nothing here checks the order
        // between the two times.
        AlertTimePicker(
            composeString(R.string.curfew_alert_start_time),
            editingViewModel.startTime,
            editingViewModel::onStartTimeChanged
        )
        AlertTimePicker(
            composeString(R.string.curfew_alert_end_time),
            editingViewModel.endTime,
            editingViewModel::onEndTimeChanged
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        bentleyComposeViewForBaseFragment(inflater) {
            createViewContent()
        }

    companion object {
        /**
         * Call to make this fragment.
         *
         * @param isNewDefinition - Is this a new alert definition or editing an
         * existing one?
         */
        fun newInstance(
            editingViewModel: SpeedAlertDefinitionEditingViewModel,
            isNewDefinition: Boolean
        ) = CurfewAlertEditingFragment().apply {
            // Both values are assigned onto the new instance inside apply, so the returned
            // fragment already carries them.
            bindViewModel(editingViewModel)
            bindIsNewDefinition(isNewDefinition)
        }

        /**
         * Private extension helpers that assign the inherited properties, so callers outside the
         * companion can bind them only through newInstance.
         */
        private fun CurfewAlertEditingFragment.bindViewModel(editingViewModel: SpeedAlertDefinitionEditingViewModel) {
            this.editingViewModel = editingViewModel
        }

        private fun CurfewAlertEditingFragment.bindIsNewDefinition(isNewDefinition: Boolean) {
            this.isNew = isNewDefinition
        }
    }
}
