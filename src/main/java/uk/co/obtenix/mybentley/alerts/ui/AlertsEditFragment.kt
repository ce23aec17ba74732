/*
 * Provides the shared Compose editing screen that concrete alert editors build on. Subclasses pass
 * their own field content into AlertEditingScreen and can use the name field, section header,
 * speed picker and time picker helpers in it. The toolbar save button first checks that the name
 * is unique, then applies it and either adds the definition or reports the change, depending on
 * isNew, and finally leaves the screen. Both editingViewModel and isNew must be set before
 * anything is composed, because the lateinit view model is read during composition and inside the
 * click handlers.
 */
package uk.co.obtenix.mybentley.alerts.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import de.ixmevex.compose.theme.Spacings
import de.ixmevex.compose.widgets.BentleyButton
import de.ixmevex.compose.widgets.BentleyListSectionHeader
import de.ixmevex.compose.widgets.BentleyTextField
import de.ixmevex.compose.widgets.NavigationIcon
import de.ixmevex.compose.widgets.NumberPickerHours
import de.ixmevex.compose.widgets.Picker
import de.ixmevex.compose.widgets.HoursPicker
import technology.cariad.cat.utility.measurement.SpeedMeasurement
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alerts.AlertsConstants
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.AlertDefinitionEditingViewModel
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.AlertDefinitionViewModel
import uk.co.obtenix.mybentley.common.formatter.Speed
import uk.co.obtenix.mybentley.common.ui.BaseFragment
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.fragment.compose.LocalUIPresenting
import uk.co.obtenix.mybentley.ui.banner.presentError
import uk.co.obtenix.mybentley.util.compose.ToolbarContent
import uk.co.obtenix.mybentley.util.hideKeyboardFromFragment
import uk.co.obtenix.mybentley.util.kotlin.composeString
import uk.co.obtenix.mybentley.util.kotlin.containsEmoji
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs
import kotlin.math.roundToInt

/**
 * This [BaseFragment] is responsible to edit the given [Definition]. It requires an
 * [AlertDefinitionEditingViewModel] with an [AlertDefinitionViewModel] to be provided.
 */
abstract class AlertsEditFragment<
        DefinitionEditingViewModel : AlertDefinitionEditingViewModel<Definition>,
        Definition : AlertDefinitionViewModel
        > : BaseFragment() {

    /**
     * [AlertDefinitionEditingViewModel] that defines all the possible UI interactions used through the class
     */
    lateinit var editingViewModel: DefinitionEditingViewModel

    /**
     * Flag that to check if we're creating a new Alert Definition or editing an existing one
     * */
    var isNew: Boolean = false

    // Wraps subclass content in a scrolling column under a toolbar. Saving is enabled only while
    // the view model reports a non-empty name, and removing is offered only when editing an
    // existing definition.
    @Composable
    fun AlertEditingScreen(
        toolBarTitle: String,
        content: @Composable () -> Unit,
    ) {
        // Reads the composition local here in composable scope, because the onClick lambdas below
        // are not composable and cannot read it themselves.
        val presenting = LocalUIPresenting.current
        ToolbarContent(
            title = toolBarTitle,
            navigationIcon = NavigationIcon.Cancel,
            actions = {
                BentleyButton(
                    text = composeString(R.string.alerts_edit_save),
                    buttonType = BentleyButton.Toolbar,
                    enabled = editingViewModel.isNameNotEmpty(),
                    onClick = {
                        if (editingViewModel.isNameUnique()) {
                            // The name is applied before addDefinition or notifyDefinitionChanged,
                            // so either call works with the edited name rather than the previous
                            // one.
                            editingViewModel.applyName()
                            if (isNew) {
                                editingViewModel.addDefinition()
                            } else {
                                editingViewModel.notifyDefinitionChanged()
                            }
                            // The screen is popped only after a successful save. When the name is
                            // taken, the error banner is shown and the user stays on the editing
                            // screen with their input intact.
                            presenting.popBackStack()
                        } else {
                            presenting.presentError(
                                getStringWithArgs(R.string.alerts_edit_name_taken_title),
                                getStringWithArgs(R.string.alerts_edit_name_taken_message)
                            )

                        }
                    }
                )
            },
            content = {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    content()
                    // Only an existing definition can be removed
                    if (!isNew) {
                        // Takes up the remaining column space between the subclass content and the
                        // remove button.
                        Spacer(modifier = Modifier.weight(1f))
                        // Removal skips the name checks entirely and goes straight to
                        // closeEditing.
                        BentleyButton(
                            modifier = Modifier
                                .testTag("button_alert_remove_details")
                                .fillMaxWidth()
                                .padding(Spacings.spacing16),
                            text = composeString(R.string.alerts_edit_remove),
                            onClick = {
                                presenting.closeEditing()
                            }
                        )
                    }
                }
            }
        )
    }

    // A null name is shown as an empty field. Each accepted edit is forwarded to onValueChange,
    // and any input that contains emoji is rejected.
    @Composable
    fun AlertProfileName(
        name: String?,
        onValueChange: (String) -> Unit
    ) {
        val textFieldTag = "editText_alert_name_details"
        AlertSectionHeader(composeString(R.string.alerts_edit_name_title))

        BentleyTextField(
            modifier = Modifier
                .testTag(textFieldTag)
                .padding(start = Spacings.spacing16, bottom = Spacings.spacing16),
            value = name ?: "",
            // Names containing emoji are rejected
            onValueChange = { if (!it.containsEmoji()) onValueChange(it) },
            hint = composeString(R.string.alerts_edit_name_placeholder),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text
            ),
        )
    }

    // All section headers share a single test tag, so several headers on one screen cannot be told
    // apart by tag.
    @Composable
    fun AlertSectionHeader(sectionHeaderTitle: String) {
        val sectionTextFieldTag = "textView_section_distance_details"
        BentleyListSectionHeader(
            modifier = Modifier.testTag(sectionTextFieldTag),
            sectionHeaderTitle = sectionHeaderTitle
        )
    }

    // Lets the user pick a whole-number speed in the user's current unit. The bounds run from the
    // walking speed to the highway speed, each converted and truncated with toInt, while the
    // selected value is rounded. For example, 49.6 becomes 50, and a bound of 5.9 becomes 5.
    // onValueChange receives the picked number in the current unit, so callers must interpret it
    // in that unit.
    @Composable
    fun AlertSpeedPicker(
        alertSpeedValue: MutableState<SpeedMeasurement>,
        onValueChange: (Int) -> Unit
    ) {
        val textFieldTag = "numberPicker_speed_alert_details"
        AlertSectionHeader(composeString(R.string.alerts_edit_speed_title))
        // The unit is read once per composition and used for both the range and the selected
        // value, so the two always match.
        val currentUnit = Speed.currentUnit
        Picker(
            modifier = Modifier
                .testTag(textFieldTag),
            range = (AlertsConstants.walkingSpeed.convertTo(currentUnit).toInt()..
                    AlertsConstants.highwaySpeed.convertTo(currentUnit).toInt()),
            value = alertSpeedValue.value.convertTo(currentUnit).roundToInt(),
            onValueChange = onValueChange
        )
    }

    // The picker shows hours 0 to 23 and minutes 0 to 59.
    @Composable
    fun AlertTimePicker(
        sectionHeaderTitle: String,
        alertPickedTime: NumberPickerHours,
        onValueChange: (NumberPickerHours) -> Unit
    ) {
        val textFieldTag = "numberPicker_time_alert_details"
        AlertSectionHeader(sectionHeaderTitle)
        HoursPicker(
            modifier = Modifier
                .padding(vertical = Spacings.spacing12)
                .testTag(textFieldTag),
            hours = alertPickedTime,
            enabled = true,
            onHoursChange = onValueChange,
        )
    }

    // Declared as an extension on UIPresenting so click handlers can call it on the presenter they
    // captured. The definition is removed first, then the screen is popped.
    fun UIPresenting.closeEditing() {
        editingViewModel.removeDefinition()
        popBackStack()
    }


    // Hides any open soft keyboard when the fragment pauses, so it does not stay on screen after
    // the user leaves the editor.
    override fun onPause() {
        super.onPause()
        hideKeyboardFromFragment()
    }

    companion object
}
