/*
 * Renders the screen where a user sets or changes a PIN of up to four digits. The screen keeps no
 * state of its own. Every value and error comes in through SPINEditUiState, and every keystroke
 * goes back out through the oldPinChanged, newPinChanged and confirmPinChanged callbacks. Content
 * sits in a scrolling column above a bottom button, which hides the keyboard and then calls
 * submitSpin with the current purpose. Each PIN field carries Modifier.fsExclude() from the
 * FullStory library, so typed digits are kept out of session capture.
 */
package uk.co.obtenix.mybentley.spin.edit.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign

import com.fullstory.compose.fsExclude

import de.ixmevex.compose.theme.BentleyTypography
import de.ixmevex.compose.theme.Spacings
import de.ixmevex.compose.widgets.BentleyButton
import de.ixmevex.compose.widgets.BentleyStringText
import de.ixmevex.compose.widgets.BentleyTextField
import de.ixmevex.compose.widgets.VerticalSpacer2XL
import de.ixmevex.compose.widgets.VerticalSpacerM
import de.ixmevex.compose.widgets.numberPasswordKeyboardOptions

import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.spin.buttonTitle
import uk.co.obtenix.mybentley.spin.description
import uk.co.obtenix.mybentley.spin.newPinConfirmHint
import uk.co.obtenix.mybentley.spin.newPinHint
import uk.co.obtenix.mybentley.spin.subtitle
import uk.co.obtenix.mybentley.spin.data.model.SPINInputError
import uk.co.obtenix.mybentley.spin.data.model.userFacingError
import uk.co.obtenix.mybentley.spin.edit.ui.viewmodel.SPinEditViewModel
import uk.co.obtenix.mybentley.util.kotlin.getAppString

// region Screen content
@Composable
@Suppress("UnusedReceiverParameter", "FunctionNaming", "LongParameterList")
private fun ColumnScope.SPinEditContent(
    uiState: SPINEditUiState,
    controller: SoftwareKeyboardController?,
    oldPinChanged: (String) -> Unit,
    newPinChanged: (String) -> Unit,
    confirmPinChanged: (String) -> Unit,
) {
    // weight(1f) is applied within the outer Column's scope, which is why this function is a
    // ColumnScope extension. It makes this column take all the height left over after the button,
    // so the button stays pinned at the bottom and only the title, description and fields scroll.
    Column(
        modifier = Modifier
            .padding(horizontal = Spacings.spacing24)
            .verticalScroll(rememberScrollState())
            .weight(weight = 1f),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Subtitle and description text both come from the purpose, so one layout serves every
        // purpose.
        VerticalSpacer2XL()
        BentleyStringText(
            text = uiState.purpose.subtitle,
            typography = BentleyTypography.h2,
        )
        VerticalSpacerM()
        BentleyStringText(
            text = uiState.purpose.description,
            typography = BentleyTypography.labelLight,
            textAlign = TextAlign.Center,
        )
        VerticalSpacer2XL()

        // The old PIN field is shown only for Purpose.CHANGE. For every other purpose the screen
        // starts directly with the new PIN field.
        if (uiState.purpose == SPinEditViewModel.Purpose.CHANGE) {
            OldPinTextField(
                oldPin = uiState.oldSpin.rawValue,
                oldPinError = uiState.oldSpinError,
                onValueChange = oldPinChanged,
                modifier = Modifier.fsExclude(),
            )
            VerticalSpacer2XL()
        }

        // The label comes from purpose.newPinHint, so this field's wording follows the purpose
        // while its behaviour stays the same.
        NewPinTextField(
            purpose = uiState.purpose,
            newPin = uiState.newSPin.rawValue,
            newPinError = uiState.newSPinError,
            onValueChange = newPinChanged,
            modifier = Modifier.fsExclude(),
        )
        VerticalSpacer2XL()

        // This is the last field, and it is the only one that receives the keyboard controller, so
        // its Done action can close the keyboard.
        ConfirmNewPinTextField(
            purpose = uiState.purpose,
            controller = controller,
            confirmPin = uiState.newSPinConfirm.rawValue,
            confirmPinError = uiState.newSPinConfirmError,
            onValueChange = confirmPinChanged,
            modifier = Modifier.fsExclude(),
        )
        VerticalSpacerM()
    }
}
// endregion

// region Screen
@Composable
@Suppress("FunctionNaming", "LongParameterList")
fun SPinEditScreen(
    modifier: Modifier = Modifier,
    uiState: SPINEditUiState,
    controller: SoftwareKeyboardController?,
    oldPinChanged: (String) -> Unit,
    newPinChanged: (String) -> Unit,
    confirmPinChanged: (String) -> Unit,
    submitSpin: (SPinEditViewModel.Purpose) -> Unit,
) {
    // SpaceBetween places the weighted content at the top and the button at the bottom.
    // systemBarsPadding keeps both clear of the status and navigation bars.
    Column(
        modifier = modifier.systemBarsPadding(),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start,
    ) {
        // The content is given the PIN callbacks but not submitSpin; only the button below
        // triggers submission.
        SPinEditContent(
            uiState = uiState,
            controller = controller,
            oldPinChanged = oldPinChanged,
            newPinChanged = newPinChanged,
            confirmPinChanged = confirmPinChanged,
        )

        // The click hides the keyboard before submitting, so it is already closed when the submit
        // callback runs. The button is enabled only while isComplete is true and hasError is
        // false. For example, if every field is filled but any field error is set, the button
        // stays disabled.
        BentleyButton(
            text = uiState.purpose.buttonTitle,
            modifier = Modifier.padding(horizontal = Spacings.spacing16, vertical = Spacings.spacing16),
            onClick = {
                controller?.hide()
                submitSpin(uiState.purpose)
            },
            enabled = uiState.isComplete && !uiState.hasError,
        )
    }
}
// endregion

// region Fields
@Composable
@Suppress("FunctionNaming", "LongParameterList")
private fun OldPinTextField(
    oldPin: String?,
    oldPinError: SPINInputError?,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // A null value is shown as an empty string. maxLength 4 limits entry to four characters. The
    // number-password keyboard with ImeAction.Next moves the user on to the following field.
    BentleyTextField(
        modifier = modifier,
        value = oldPin.orEmpty(),
        onValueChange = onValueChange,
        labelText = R.string.spin_edit_old_pin_label.getAppString(),
        errorMessage = oldPinError?.userFacingError(),
        maxLength = 4,
        keyboardOptions = KeyboardOptions.numberPasswordKeyboardOptions(imeAction = ImeAction.Next),
    )
}

/**
 * This field is set up the same way as the old PIN field, except that its label depends on the
 * purpose.
 */
@Composable
@Suppress("FunctionNaming", "LongParameterList")
private fun NewPinTextField(
    purpose: SPinEditViewModel.Purpose,
    newPin: String?,
    newPinError: SPINInputError?,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    BentleyTextField(
        modifier = modifier,
        value = newPin.orEmpty(),
        onValueChange = onValueChange,
        labelText = purpose.newPinHint,
        errorMessage = newPinError?.userFacingError(),
        maxLength = 4,
        keyboardOptions = KeyboardOptions.numberPasswordKeyboardOptions(imeAction = ImeAction.Next),
    )
}

/**
 * The confirm field ends the input sequence, so it uses Done instead of Next.
 */
@Composable
@Suppress("FunctionNaming", "LongParameterList")
private fun ConfirmNewPinTextField(
    purpose: SPinEditViewModel.Purpose,
    controller: SoftwareKeyboardController?,
    confirmPin: String?,
    confirmPinError: SPINInputError?,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Pressing Done hides the keyboard through the controller. When the controller is null, Done
    // only ends input and leaves the keyboard as it is.
    BentleyTextField(
        modifier = modifier,
        value = confirmPin.orEmpty(),
        onValueChange = onValueChange,
        labelText = purpose.newPinConfirmHint,
        errorMessage = confirmPinError?.userFacingError(),
        maxLength = 4,
        keyboardOptions = KeyboardOptions.numberPasswordKeyboardOptions(imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(onDone = { controller?.hide() }),
    )
}
// endregion
