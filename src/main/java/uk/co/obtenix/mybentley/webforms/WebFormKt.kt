/*
 * Adds the webFormURL and webFormName keys that WebForm.createErrorContext fills; each access
 * creates a new key instance.
 */
@file:JvmName("WebFormKt")

package uk.co.obtenix.mybentley.webforms

import technology.cariad.cat.utility.error.ContextualizedErrorContextKey

val ContextualizedErrorContextKey.Companion.webFormURL: ContextualizedErrorContextKey
    get() = ContextualizedErrorContextKey("webFormURL")

val ContextualizedErrorContextKey.Companion.webFormName: ContextualizedErrorContextKey
    get() = ContextualizedErrorContextKey("webFormName")
