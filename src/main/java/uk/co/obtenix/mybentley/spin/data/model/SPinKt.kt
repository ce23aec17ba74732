/*
 * Checks that a SPin is exactly four decimal digits, and maps each SPINInputError case to its
 * localized message.
 */
@file:JvmName("SPinKt")

package uk.co.obtenix.mybentley.spin.data.model

import kotlin.text.Regex
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs

private val fourDigitRegex = Regex("\\d\\d\\d\\d")

/**
 * matches needs the whole string to fit the pattern, so "1234" passes while "12a4" and "12345"
 * fail.
 */
val SPin.isValid: Boolean
    get() =
        rawValue.length == 4 && rawValue.matches(fourDigitRegex)

fun SPINInputError.userFacingError(): String =
    when (this) {
        SPINInputError.NewSPINInvalid -> getStringWithArgs(R.string.spin_new_invalid)
        SPINInputError.OldSPINInvalid -> getStringWithArgs(R.string.spin_old_invalid)
        SPINInputError.PINSNotMatching -> getStringWithArgs(R.string.spin_not_matching)
    }
