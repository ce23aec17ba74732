/*
 * Holds a mutable pair of hours and minutes.
 */
package de.ixmevex.compose.widgets

data class NumberPickerHours(
    var hours: Int,
    var minutes: Int,
)
