/*
 * Maps each SPinEditViewModel.Purpose (SET, CHANGE or RESET) to the text for the SPIN edit screen:
 * titles, button label, success title, subtitle, progress text, the two PIN field hints and a
 * description. Each property is a getter that picks a string resource for the purpose. It resolves
 * that resource through getStringFromResource on every read, so nothing is cached. failureTitleId
 * is the one exception, because it returns the raw resource id.
 */
package uk.co.obtenix.mybentley.spin

import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.spin.edit.ui.viewmodel.SPinEditViewModel
import uk.co.obtenix.mybentley.util.kotlin.getStringFromResource

/**
 * Every when here is exhaustive over the enum without an else branch. Adding a Purpose value
 * therefore breaks compilation until each property gets a resource for it.
 */
val SPinEditViewModel.Purpose.title
    get() = getStringFromResource(
        when (this) {
            SPinEditViewModel.Purpose.SET -> R.string.spin_edit_set_title
            SPinEditViewModel.Purpose.CHANGE -> R.string.spin_edit_change_title
            SPinEditViewModel.Purpose.RESET -> R.string.spin_edit_reset_title
        }
    )

val SPinEditViewModel.Purpose.buttonTitle
    get() = getStringFromResource(
        when (this) {
            SPinEditViewModel.Purpose.SET -> R.string.spin_edit_set_button_title
            SPinEditViewModel.Purpose.CHANGE -> R.string.spin_edit_change_button_title
            SPinEditViewModel.Purpose.RESET -> R.string.spin_edit_reset_button_title
        }
    )

val SPinEditViewModel.Purpose.successTitle
    get() = getStringFromResource(
        when (this) {
            SPinEditViewModel.Purpose.SET -> R.string.spin_edit_set_success_title
            SPinEditViewModel.Purpose.CHANGE -> R.string.spin_edit_change_success_title
            SPinEditViewModel.Purpose.RESET -> R.string.spin_edit_reset_success_title
        }
    )

val SPinEditViewModel.Purpose.subtitle
    get() = getStringFromResource(
        when (this) {
            SPinEditViewModel.Purpose.SET -> R.string.spin_edit_set_subtitle
            SPinEditViewModel.Purpose.CHANGE -> R.string.spin_edit_change_subtitle
            SPinEditViewModel.Purpose.RESET -> R.string.spin_edit_reset_subtitle
        }
    )

val SPinEditViewModel.Purpose.progress
    get() = getStringFromResource(
        when (this) {
            SPinEditViewModel.Purpose.SET -> R.string.spin_edit_set_progress
            SPinEditViewModel.Purpose.CHANGE -> R.string.spin_edit_change_progress
            SPinEditViewModel.Purpose.RESET -> R.string.spin_edit_reset_progress
        }
    )

/**
 * The new PIN hint and the confirm hint are chosen per purpose in the same way, so both fields
 * show labels for the same flow.
 */
val SPinEditViewModel.Purpose.newPinHint
    get() = getStringFromResource(
        when (this) {
            SPinEditViewModel.Purpose.SET -> R.string.spin_edit_set_new_pin_hint
            SPinEditViewModel.Purpose.CHANGE -> R.string.spin_edit_change_new_pin_hint
            SPinEditViewModel.Purpose.RESET-> R.string.spin_edit_reset_new_pin_hint
        }
    )

val SPinEditViewModel.Purpose.newPinConfirmHint
    get() = getStringFromResource(
        when (this) {
            SPinEditViewModel.Purpose.SET -> R.string.spin_edit_set_new_pin_confirm_hint
            SPinEditViewModel.Purpose.CHANGE -> R.string.spin_edit_change_new_pin_confirm_hint
            SPinEditViewModel.Purpose.RESET -> R.string.spin_edit_reset_new_pin_confirm_hint
        }
    )

/**
 * Unlike its siblings, this returns the Int resource id instead of a resolved string, so the
 * caller has to resolve it.
 */
val SPinEditViewModel.Purpose.failureTitleId
    get() = when (this) {
        SPinEditViewModel.Purpose.SET -> R.string.spin_edit_set_failure_title
        SPinEditViewModel.Purpose.CHANGE -> R.string.spin_edit_change_failure_title
        SPinEditViewModel.Purpose.RESET ->  R.string.spin_edit_reset_failure_title
    }

/**
 * Follows the same pattern as the other text properties: one resource per purpose, resolved each
 * time the property is read.
 */
val SPinEditViewModel.Purpose.description
    get() = getStringFromResource(
        when (this) {
            SPinEditViewModel.Purpose.SET -> R.string.spin_edit_set_description
            SPinEditViewModel.Purpose.CHANGE -> R.string.spin_edit_change_description
            SPinEditViewModel.Purpose.RESET -> R.string.spin_edit_reset_description
        }
    )
