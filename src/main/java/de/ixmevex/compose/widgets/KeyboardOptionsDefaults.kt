/*
 * Keyboard options the screens share: a hidden number pad for PINs, a plain number pad otherwise.
 */
package de.ixmevex.compose.widgets

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType

fun KeyboardOptions.Companion.numberPasswordKeyboardOptions(imeAction: ImeAction = ImeAction.Default) =
    KeyboardOptions(keyboardType = KeyboardType.NumberPassword, imeAction = imeAction)

fun KeyboardOptions.Companion.numericKeyboardOptionsWithDefaults() =
    KeyboardOptions(keyboardType = KeyboardType.Number)
