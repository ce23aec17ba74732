/*
 * Shows a scrollable gallery of Bentley-styled Compose input controls inside a fragment: a
 * drop-down, text fields, switches, checkboxes, radio buttons and sliders. onCreateView builds a
 * Compose view through bentleyComposeViewForBaseFragment, wraps it in a toolbar scrolling
 * container and stacks each example composable in a fixed order, separated by spacers. Each
 * example holds its own values with remember, so nothing is shared between examples. The disabled
 * variants are given fixed values and null callbacks, so they only display a look and never
 * change.
 */
package uk.co.obtenix.mybentley.gem.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SliderState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import de.ixmevex.compose.theme.Spacings
import de.ixmevex.compose.theme.horizontalPadding24
import de.ixmevex.compose.widgets.BentleyCheckbox
import de.ixmevex.compose.widgets.BentleyDropDownMenu
import de.ixmevex.compose.widgets.BentleyRadioButton
import de.ixmevex.compose.widgets.BentleySlider
import de.ixmevex.compose.widgets.BentleySwitch
import de.ixmevex.compose.widgets.BentleyTextField
import de.ixmevex.compose.widgets.HorizontalSpacerL
import de.ixmevex.compose.widgets.HorizontalSpacerM
import de.ixmevex.compose.widgets.VerticalSpacerL
import de.ixmevex.compose.widgets.VerticalSpacerM
import de.ixmevex.compose.widgets.VerticalSpacerXL
import de.ixmevex.compose.widgets.numericKeyboardOptionsWithDefaults
import uk.co.obtenix.mybentley.common.ui.BaseFragment
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForBaseFragment
import uk.co.obtenix.mybentley.util.compose.ToolbarContent

class UIComposeElementsControlsFragment : BaseFragment() {

    /**
     * Left null; the heading text for this screen is passed to ToolbarContent
     * instead.
     */
    override val title: String? = null

    /**
     * The view comes entirely from the Compose content lambda handed to
     * bentleyComposeViewForBaseFragment; no XML layout is inflated here.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = bentleyComposeViewForBaseFragment(inflater) {
        ToolbarContent("UI Compose Elements Controls") {
            // The examples together can be taller than the screen, so the column scrolls;
            // rememberScrollState keeps the scroll position across recompositions. The call order
            // below is the top-to-bottom order on screen.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                VerticalSpacerM()
                DropDownMenu()
                VerticalSpacerL()
                TextFieldExample()
                VerticalSpacerL()
                SwitchExamples()
                VerticalSpacerL()
                CheckboxExamples()
                VerticalSpacerL()
                RadioButtonExamples()
                VerticalSpacerL()
                SliderExamples()
                VerticalSpacerM()
            }
        }
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun SliderExamples() {
        Column(
            modifier = Modifier.horizontalPadding24()
        ) {
            // Positional arguments are the start value, the step count and the range: this slider
            // starts at 0, has no steps (continuous) and covers 0 to 500. remember with no keys
            // builds the state once, so dragging is not reset by recomposition.
            val state = remember {
                SliderState(
                    0f,
                    0,
                    onValueChangeFinished = { },
                    0f..500f
                )
            }
            BentleySlider(sliderState = state)
            VerticalSpacerM()

            // Five steps split the 0 to 500 range into six gaps, giving seven positions about 83.3
            // apart (0, 83.3, 166.7 and so on up to 500).
            val steppedState = remember {
                SliderState(
                    0f,
                    5,
                    onValueChangeFinished = { },
                    0f..500f
                )
            }
            BentleySlider(
                sliderState = steppedState,
                showTicks = true
            )
            VerticalSpacerM()

            // Starts at 300, which places the thumb 60 percent along the 0 to 500 track; it is
            // shown disabled, so that position only demonstrates the disabled look.
            val state2 = remember {
                SliderState(
                    300f,
                    0,
                    onValueChangeFinished = { },
                    0f..500f
                )
            }
            BentleySlider(
                sliderState = state2,
                enabled = false
            )
        }
    }

    @Composable
    fun SwitchExamples() {
        Row(
            modifier = Modifier.horizontalPadding24(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The callback ignores the value the switch passes and flips the flag instead; since a
            // switch reports the opposite of its current state, both give the same result.
            var isChecked by remember {
                mutableStateOf(true)
            }
            BentleySwitch(
                checked = isChecked,
                onCheckedChange = {
                    isChecked = !isChecked
                }
            )
            HorizontalSpacerM()

            var isChecked2 by remember {
                mutableStateOf(false)
            }
            BentleySwitch(
                checked = isChecked2,
                onCheckedChange = {
                    isChecked2 = !isChecked2
                }
            )
            HorizontalSpacerM()

            // With a null callback and enabled false, this switch is display-only and always shows
            // the checked look; the padding is applied only to the two disabled switches.
            BentleySwitch(
                checked = true,
                modifier = Modifier.padding(Spacings.spacing12),
                onCheckedChange = null,
                enabled = false
            )
            HorizontalSpacerM()

            BentleySwitch(
                checked = false,
                modifier = Modifier.padding(Spacings.spacing12),
                onCheckedChange = null,
                enabled = false
            )
            HorizontalSpacerM()
        }
    }

    @Composable
    fun TextFieldExample() {
        Column(
            modifier = Modifier.horizontalPadding24()
        ) {
            // Each field is a controlled input: it shows only what is in its own state, so
            // onValueChange must write the text back or typed characters would not appear. All
            // four start empty.
            var text by remember {
                mutableStateOf("")
            }
            BentleyTextField(
                value = text,
                onValueChange = { text = it },
                labelText = "TextInput"
            )
            VerticalSpacerM()

            var text2 by remember {
                mutableStateOf("")
            }
            // errorMessage is passed unconditionally, so the error state is shown whatever the field
            // contains.
            BentleyTextField(
                value = text2,
                onValueChange = { text2 = it },
                labelText = "TextInput with error",
                errorMessage = "Something went wrong"
            )
            VerticalSpacerM()

            var text3 by remember {
                mutableStateOf("")
            }
            BentleyTextField(
                value = text3,
                onValueChange = { text3 = it },
                labelText = "TextInput disabled",
                enabled = false
            )
            VerticalSpacerM()

            var text4 by remember {
                mutableStateOf("")
            }
            // The keyboard options only choose the on-screen keyboard; onValueChange stores any
            // string it receives, with no numeric check here.
            BentleyTextField(
                value = text4,
                onValueChange = { text4 = it },
                labelText = "NumericInput",
                keyboardOptions = KeyboardOptions.numericKeyboardOptionsWithDefaults()
            )
        }
    }

    @Composable
    fun CheckboxExamples() {
        Row(
            modifier = Modifier.horizontalPadding24(),
            horizontalArrangement = Arrangement.Center
        ) {
            var isChecked by remember {
                mutableStateOf(true)
            }
            // Same toggle pattern as the switches: the held flag is flipped rather than taken from
            // the callback argument.
            BentleyCheckbox(
                checked = isChecked,
                onCheckedChange = {
                    isChecked = !isChecked
                }
            )
            HorizontalSpacerL()

            var isChecked2 by remember {
                mutableStateOf(false)
            }
            BentleyCheckbox(
                checked = isChecked2,
                onCheckedChange = {
                    isChecked2 = !isChecked2
                }
            )
            HorizontalSpacerL()

            BentleyCheckbox(
                checked = true,
                modifier = Modifier.padding(Spacings.spacing12),
                onCheckedChange = null,
                enabled = false
            )
            HorizontalSpacerL()

            // Display-only like the disabled switches, showing the unchecked look.
            BentleyCheckbox(
                checked = false,
                modifier = Modifier.padding(Spacings.spacing12),
                onCheckedChange = null,
                enabled = false
            )
            HorizontalSpacerL()
        }
    }

    @Composable
    fun DropDownMenu() {
        Column(
            modifier = Modifier.horizontalPadding24()
        ) {
            // The list is rebuilt on every recomposition, but its contents are constant, so the
            // menu always gets the same seven items.
            val items = listOf(
                "Item1",
                "Item2",
                "Item3",
                "Item4",
                "Item5",
                "Item6",
                "Item7"
            )
            // The state object itself, not its value, is passed, which gives BentleyDropDownMenu
            // write access to the selection. It starts at index 0, which is "Item1".
            val selectedIndex = remember {
                mutableIntStateOf(0)
            }
            BentleyDropDownMenu(
                items = items,
                selectedIndex = selectedIndex
            )
        }
    }

    @Composable
    fun RadioButtonExamples() {
        Row(
            modifier = Modifier.horizontalPadding24(),
            horizontalArrangement = Arrangement.Center
        ) {
            val options = listOf(1, 2)
            // Selection starts at 2, so the second button is selected first. Each button is
            // selected when its option equals the held value, and a click stores that option, so
            // exactly one button of the pair is selected at any time.
            var selectedOption by remember { mutableIntStateOf(2) }
            Row {
                options.forEach { option ->
                    BentleyRadioButton(
                        checked = option == selectedOption,
                        onClick = {
                            selectedOption = option
                        }
                    )
                }
            }
            VerticalSpacerXL()

            // Set to 1 so the first disabled button shows the selected look; onClick is null, so
            // the value stays 1.
            var selectedOption2 by remember { mutableIntStateOf(1) }
            Row {
                options.forEach { option ->
                    BentleyRadioButton(
                        checked = option == selectedOption2,
                        onClick = null,
                        enabled = false
                    )
                }
            }

        }
    }

    companion object
}
