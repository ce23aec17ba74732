/*
 * Compose modifier element holding one string; toString shows the concrete subclass's simple name
 * and its value.
 */
package com.fullstory.compose

import androidx.compose.ui.Modifier

/** @exclude */
@Suppress("UNUSED")
abstract class FullStorySingleValue(val value: String) : Modifier.Element {
    override fun toString(): String {
        return "${this.javaClass.simpleName}($value)"
    }
}
