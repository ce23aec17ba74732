/*
 * Returns the trimmed item at an index, or an empty string when the index is out of range.
 */
@file:JvmName("KayleeGemViewModelKt")

package uk.co.obtenix.mybentley.gem.debugging

internal fun List<String>.trimmedItemOrEmpty(index: Int) = getOrElse(index, { "" }).trim()
