/*
 * Defines a one-method contract: callers invoke persist(), and each implementer decides what that
 * does.
 */
package uk.co.obtenix.mybentley.util

interface PersistenceDelegate {
    fun persist()
}
