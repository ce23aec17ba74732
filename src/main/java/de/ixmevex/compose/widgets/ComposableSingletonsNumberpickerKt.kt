/*
 * Holds shared composable lambdas: two empty ones and three sample layouts, each stacking pickers
 * one per row in a horizontally centered column. Every change callback is a no-op, so the fixed
 * values shown never update on input.
 */
package de.ixmevex.compose.widgets

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment

/**
 * Shared composable lambdas of Numberpicker.
 */
object ComposableSingletonsNumberpickerKt {

    // Empty content
    val `lambda-1`: @Composable () -> Unit = @Composable { }

    // Empty content
    val `lambda-2`: @Composable () -> Unit = @Composable { }

    /**
     * Shows DurationPicker twice with the same parameters and a duration of 555, the second adding
     * single-letter hints for its three fields.
     */
    val `lambda-3`: @Composable () -> Unit = @Composable {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally)
        {
            // Plain variant: no hint arguments are passed, so the picker falls back to its own
            // defaults for them.
            Row(
                content = {
                    DurationPicker(
                        parameters = DurationPickerParameters(5, 5555, 5),
                        duration = 555,
                        onDurationChange = { }
                    )
                })
            Row(
                content = {
                    DurationPicker(
                        parameters = DurationPickerParameters(5, 5555, 5),
                        duration = 555,
                        onDurationChange = { },
                        firstHint = "d",
                        secondHint = "h",
                        thirdHint = "m"
                    )
                })
        }
    }

    /**
     * Shows HoursPicker in three states: default, with hint, and disabled with hint.
     */
    val `lambda-4`: @Composable () -> Unit = @Composable {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally)
        {
            Row(
                content = {
                    HoursPicker(
                        hours = NumberPickerHours(9, 25),
                        onHoursChange = { }
                    )
                })
            // Same hours value as the disabled row below, so those two rows differ only in
            // enabled.
            Row(
                content = {
                    HoursPicker(
                        hours = NumberPickerHours(15, 5),
                        onHoursChange = { },
                        showHint = true
                    )
                })
            Row(
                content = {
                    HoursPicker(
                        hours = NumberPickerHours(15, 5),
                        enabled = false,
                        onHoursChange = { },
                        showHint = true
                    )
                })
        }
    }

    /**
     * Shows Picker over the inclusive range 0..10 starting at 5, once enabled and once disabled.
     */
    val `lambda-5`: @Composable () -> Unit = @Composable {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally)
        {
            Row(
                content = {
                    Picker(
                        range = 0..10,
                        value = 5,
                        onValueChange = { }
                    )
                })
            // Passing enabled = false is the only difference from the row above.
            Row(
                content = {
                    Picker(
                        range = 0..10,
                        value = 5,
                        onValueChange = { },
                        enabled = false
                    )
                })
        }
    }
}
