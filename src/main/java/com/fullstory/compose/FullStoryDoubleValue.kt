/*
 * Compose modifier element holding two strings; toString shows the concrete class name and both.
 */
package com.fullstory.compose

import androidx.compose.ui.Modifier

/** @exclude */
@Suppress("UNUSED")
abstract class FullStoryDoubleValue(val value0: String, val value1: String) :
    Modifier.Element {
    override fun toString(): String {
        return "${this.javaClass.simpleName}($value0, $value1)"
    }
}
