/*
 * Bundles three integers, minTime, maxTime and stepSize, into one comparable, copyable value.
 */
package de.ixmevex.compose.widgets

data class DurationPickerParameters(val minTime: Int, val maxTime: Int, val stepSize: Int)
