/*
 * Serializable record of a consented document's version and optional consent timestamp.
 */
package de.ixmevex.bentleyconnector.idk

import kotlinx.serialization.Serializable

@Serializable
public data class ConsentedLegalDocument(public val majorVersion: Int, public val minorVersion : Int, public val timestamp : Long?)
