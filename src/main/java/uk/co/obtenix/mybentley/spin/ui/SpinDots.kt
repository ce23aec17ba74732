/*
 * Shows a four-digit SPIN entry as a row of four dots over an invisible text field that actually
 * receives the typing. SPINDots stacks the hidden field under a clickable row, and each dot is
 * filled or empty depending on how many characters the state's spin holds. Typed text is cut to
 * four characters before it reaches onValueChange. When result is SPIN_INVALID every dot switches
 * to the theme's error colour. Focus returns to the hidden field each time loading ends.
 */
package uk.co.obtenix.mybentley.spin.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

import de.ixmevex.compose.theme.BentleyTheme

import uk.co.obtenix.mybentley.spin.ui.viewmodel.SpinViewModel

/**
 * Height of the whole box; the dot row is centred vertically inside it.
 */
private val ContainerSize = 32.dp
private val DotSize = 10.dp
private val BorderWidth = 1.dp
private val DotSpacing = 38.dp

@Composable
fun SPINDots(
    uiState: SpinDialogUiState,
    onValueChange: (String) -> Unit
) {
    val keyboardController = LocalSoftwareKeyboardController.current
    Box(
        modifier = Modifier.height(ContainerSize)
    ) {
        // Composed first so the dot row is drawn above it and receives the taps.
        SPINHiddenEntry(uiState, keyboardController, onValueChange)

        // Remembered so the same source survives recomposition; with indication set to null a tap
        // shows no visual feedback.
        val interactionSource = remember { MutableInteractionSource() }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(indication = null, interactionSource = interactionSource) {
                    keyboardController?.show()
                },
            horizontalArrangement = Arrangement.spacedBy(DotSpacing),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A dot is filled when its index is below spin.length. For spin "12", indices 0 and 1
            // are filled and 2 and 3 are empty; an empty spin gives -1, so all four are empty.
            repeat(4) { index ->
                if (uiState.spin.length - 1 < index) {
                    // The same flag goes to every dot, so an invalid result colours the whole row.
                    EmptyDot(selected = uiState.result == SpinViewModel.SPINResult.SPIN_INVALID)
                }
                else {
                    FilledDot(selected = uiState.result == SpinViewModel.SPINResult.SPIN_INVALID)
                }
            }
        }
    }
}

// Invisible text field that takes the typed SPIN; the dots only show how many digits were entered.
@Composable
fun SPINHiddenEntry(
    uiState: SpinDialogUiState,
    keyboardController: SoftwareKeyboardController?,
    onValueChange: (String) -> Unit
) {
    // Remembered so one requester stays attached to the field across recompositions.
    val textEntryFocusRequester = remember { FocusRequester() }
    BasicTextField(
        value = uiState.spin,
        onValueChange = { onValueChange(it.take(4)) },
        modifier = Modifier
            .focusRequester(textEntryFocusRequester)
            .size(1.dp),
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.NumberPassword,
            imeAction = ImeAction.Done
        ),
        maxLines = 1,
        visualTransformation = VisualTransformation {
            // Renders the text as empty, so typed characters never appear. Both offset mappings
            // return 0 because the shown text has length 0.
            TransformedText(AnnotatedString(""), object : OffsetMapping {
                override fun originalToTransformed(offset: Int) = 0
                override fun transformedToOriginal(offset: Int) = 0
            })
        },
        cursorBrush = SolidColor(Color.Transparent)
    )

    // Keyed on isLoading, so this runs on first composition and again each time the flag changes.
    LaunchedEffect(uiState.isLoading) {
        if (!uiState.isLoading) {
            keyboardController?.show()
            // Focus is requested after loading ends so that further typing goes back into the
            // hidden field.
            textEntryFocusRequester.requestFocus()
        }
        else {
            keyboardController?.hide()
        }
    }
}

/**
 * A solid circle, because the corner radius equals the size. Fill and content colour are the error
 * colour when selected and the primary colour otherwise.
 */
@Composable
fun FilledDot(modifier: Modifier = Modifier, selected: Boolean) {

    Surface(
        modifier = modifier.size(DotSize),
        shape = RoundedCornerShape(DotSize),
        color = if (selected) BentleyTheme.colors.error else BentleyTheme.colors.primary,
        contentColor = if (selected) BentleyTheme.colors.error else BentleyTheme.colors.primary
    ) {}
}

/**
 * A ring filled with the background colour; only its border colour follows selected.
 */
@Composable
fun EmptyDot(modifier: Modifier = Modifier, selected: Boolean) {
    Surface(
        modifier = modifier.size(DotSize),
        shape = RoundedCornerShape(DotSize),
        color = BentleyTheme.colors.backgroundColor,
        contentColor = BentleyTheme.colors.backgroundColor,
        border = BorderStroke(
            BorderWidth,
            if (selected) BentleyTheme.colors.error else BentleyTheme.colors.primary
        )
    ) {}
}
