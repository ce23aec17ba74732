/*
 * Creates a RestorableStateProperty for key, which registers itself with this Restorable at once.
 */
@file:JvmName("RestorableKt")

package uk.co.obtenix.mybentley.fragment

import kotlin.properties.ReadWriteProperty

fun <T> Restorable.restorableState(key: String): ReadWriteProperty<Restorable, T> {
    return RestorableStateProperty(key, this)
}
