/*
 * Appends another identifier after a dot, so "A" plus "B" gives "A.B"; a null other leaves the
 * identifier unchanged.
 */
package uk.co.obtenix.mybentley.errorhandling.mappings.erroridentifier

internal fun UserfacingErrorIdentifier.appendIdentifier(other: UserfacingErrorIdentifier?) =
    UserfacingErrorIdentifier(this.identifier + other?.identifier?.run { ".$this" }.orEmpty())
