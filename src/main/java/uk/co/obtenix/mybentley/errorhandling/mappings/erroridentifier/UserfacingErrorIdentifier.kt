/*
 * The short code shown to the user beside an error message, such as "MBB.4" or "APP.1", so that
 * support can tell which error occurred. Codes of nested errors are joined with dots.
 */
package uk.co.obtenix.mybentley.errorhandling.mappings.erroridentifier

data class UserfacingErrorIdentifier(val identifier: String)
