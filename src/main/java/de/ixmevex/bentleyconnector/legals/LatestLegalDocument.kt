/*
 * Newest major and minor version of a legal document, with its location; locale may be missing.
 */
package de.ixmevex.bentleyconnector.legals

import kotlinx.serialization.Serializable

@Serializable
data class LatestLegalDocument(
    val majorVersion: Int,
    val minorVersion: Int,
    val location: String,
    val locale: String? = null
)
