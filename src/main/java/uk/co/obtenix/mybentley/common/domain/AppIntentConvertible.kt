/*
 * Implemented by types that can be turned into an AppIntent.
 */
package uk.co.obtenix.mybentley.common.domain

interface AppIntentConvertible {
    fun toAppIntent(): AppIntent
}
