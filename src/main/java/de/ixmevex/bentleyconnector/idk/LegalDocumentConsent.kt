/*
 * Serializable pairing of the latest legal document with the user's recorded consent, if any.
 */
package de.ixmevex.bentleyconnector.idk

import de.ixmevex.bentleyconnector.legals.LatestLegalDocument
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON names are latestVersion and consentedLegalText; when consentedLegalText is absent, the
 * consent defaults to null.
 */
@Serializable
public data class LegalDocumentConsent(
    @SerialName("latestVersion")
    val latestLegalDocument: LatestLegalDocument,
    @SerialName("consentedLegalText")
    val consentedLegalDocument: ConsentedLegalDocument? = null
)
