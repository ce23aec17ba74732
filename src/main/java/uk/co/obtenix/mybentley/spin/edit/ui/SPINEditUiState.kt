/*
 * Holds the edit screen's three PIN entries, each with its own optional error, and derives
 * completeness and error flags.
 */
package uk.co.obtenix.mybentley.spin.edit.ui

import uk.co.obtenix.mybentley.spin.data.model.SPINInputError
import uk.co.obtenix.mybentley.spin.data.model.SPin
import uk.co.obtenix.mybentley.spin.edit.ui.viewmodel.SPinEditViewModel.Purpose

data class SPINEditUiState(
    val purpose: Purpose,
    val oldSpin: SPin,
    val oldSpinError: SPINInputError?,
    val newSPin: SPin,
    val newSPinError: SPINInputError?,
    val newSPinConfirm: SPin,
    val newSPinConfirmError: SPINInputError?,
) {
    /**
     * The old PIN counts only when purpose is CHANGE, and only length is checked, not digits, so
     * "12a4" counts as complete.
     */
    val isComplete get() =
        (purpose != Purpose.CHANGE || oldSpin.rawValue.length == 4) &&
        newSPin.rawValue.length == 4 &&
        newSPinConfirm.rawValue.length == 4
    val hasError get() = oldSpinError != null || newSPinError != null || newSPinConfirmError != null
}
