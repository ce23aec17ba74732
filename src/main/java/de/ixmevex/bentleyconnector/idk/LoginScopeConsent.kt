/*
 * Holds the scopes a consent reply lists, read from its "scopes" field.
 */
package de.ixmevex.bentleyconnector.idk

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LoginScopeConsent(
        @SerialName("scopes") val consentedScopes: List<String>,
)
