/*
 * Holds an OpenID Provider's discovery document, read from a JSON object, together with a clock
 * offset (localTimeDelay) supplied by the caller, and reports whether the "S256" code challenge
 * method is offered. The secondary constructor reads each value by its JSON key. The issuer, the
 * five endpoints, and the response-type, subject-type and ID-token signing lists use the
 * non-OrNull helpers, which gives them non-null types. Every other value may be null, except
 * code_challenge_methods_supported, which falls back to an empty list so supportsS256CodeChallenge
 * always has a list to search. equals, hashCode and toString are written by hand over every
 * property, so a new property must be added to the primary constructor, the secondary constructor
 * and all three methods.
 */
package technology.cariad.cat.idk.openid

import android.net.Uri
import org.json.JSONObject
import technology.cariad.cat.utility.extensions.decodeJsonArrayList
import technology.cariad.cat.utility.extensions.decodeJsonArrayListOrNull
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.extensions.getStringPathOrNull

/**
 * Represents the OpenID configuration.
 *
 * The OpenID configuration is a Json object retrieved from the Connector#getOpenIDConfiguration
 * operation that specifies information about an OpenID Provider.
 */
class OpenIDConfiguration internal constructor(
    val localTimeDelay: Long,
    val issuer: Uri,
    val authorizationEndpoint: Uri,
    val revocationEndpoint: Uri,
    val tokenEndpoint: Uri,
    val userInfoEndpoint: Uri,
    val jwksURI: Uri,
    val registrationEndpoint: Uri?,
    val scopesSupported: List<String>?,
    val responseTypesSupported: List<String>,
    val responseModesSupported: List<String>?,
    val grantTypesSupported: List<String>?,
    val acrValuesSupported: List<String>?,
    val subjectTypesSupported: List<String>,
    val idTokenSigningAlgValuesSupported: List<String>,
    val idTokenEncryptionAlgValuesSupported: List<String>?,
    val idTokenEncryptionEncValuesSupported: List<String>?,
    val userinfoSigningAlgValuesSupported: List<String>?,
    val userinfoEncryptionAlgValuesSupported: List<String>?,
    val userinfoEncryptionEncValuesSupported: List<String>?,
    val requestObjectSigningAlgValuesSupported: List<String>?,
    val requestObjectEncryptionAlgValuesSupported: List<String>?,
    val requestObjectEncryptionEncValuesSupported: List<String>?,
    val tokenEndpointAuthMethodsSupported: List<String>?,
    val tokenEndpointAuthSigningAlgValuesSupported: List<String>?,
    val displayValuesSupported: List<String>?,
    val claimTypesSupported: List<String>?,
    val claimsSupported: List<String>?,
    val serviceDocumentation: List<String>?,
    val claimsLocalesSupported: List<String>?,
    val uiLocalesSupported: List<String>?,
    val claimsParameterSupported: List<String>?,
    val requestParameterSupported: List<String>?,
    val requestURIParameterSupported: List<String>?,
    val requireRequestURIRegistration: List<String>?,
    val opPolicyURI: Uri?,
    val opTOSURI: Uri?,
    val codeChallengeMethodsSupported: List<String>
) {
    /**
     * Returns a `Boolean` indicating whether "S256" is supported
     */
    fun supportsS256CodeChallenge(): Boolean =
        codeChallengeMethodsSupported.contains("S256")

    /**
     * @param jsonObject The Json object that specifies information about the
     * OpenID Provider retrieved from the Connector#getOpenIDConfiguration operation.
     */
    constructor(
        jsonObject: JSONObject,
        localTimeDelay: Long
    ) : this(
        localTimeDelay,
        Uri.parse(jsonObject.getStringPath("issuer")),
        Uri.parse(jsonObject.getStringPath("authorization_endpoint")),
        Uri.parse(jsonObject.getStringPath("revocation_endpoint")),
        Uri.parse(jsonObject.getStringPath("token_endpoint")),
        Uri.parse(jsonObject.getStringPath("userinfo_endpoint")),
        Uri.parse(jsonObject.getStringPath("jwks_uri")),
        jsonObject.getStringPathOrNull("registration_endpoint")?.let {
            // Parsing runs only when registration_endpoint is present, so a missing key leaves the
            // property null rather than holding a Uri built from nothing.
            Uri.parse(
                it
            )
        },
        jsonObject.decodeJsonArrayListOrNull("scopes_supported")?.filterNotNull(),
        jsonObject.decodeJsonArrayList("response_types_supported").filterNotNull(),
        jsonObject.decodeJsonArrayListOrNull("response_modes_supported")?.filterNotNull(),
        jsonObject.decodeJsonArrayListOrNull("grant_types_supported")?.filterNotNull(),
        jsonObject.decodeJsonArrayListOrNull("acr_values_supported")?.filterNotNull(),
        jsonObject.decodeJsonArrayList("subject_types_supported").filterNotNull(),
        jsonObject.decodeJsonArrayList("id_token_signing_alg_values_supported").filterNotNull(),
        jsonObject.decodeJsonArrayListOrNull("id_token_encryption_alg_values_supported")?.filterNotNull(),
        jsonObject.decodeJsonArrayListOrNull("id_token_encryption_enc_values_supported")?.filterNotNull(),
        jsonObject.decodeJsonArrayListOrNull("userinfo_signing_alg_values_supported")?.filterNotNull(),
        jsonObject.decodeJsonArrayListOrNull("userinfo_encryption_alg_values_supported")?.filterNotNull(),
        jsonObject.decodeJsonArrayListOrNull("userinfo_encryption_enc_values_supported")?.filterNotNull(),
        jsonObject.decodeJsonArrayListOrNull("request_object_signing_alg_values_supported")?.filterNotNull(),
        jsonObject.decodeJsonArrayListOrNull("request_object_encryption_alg_values_supported")?.filterNotNull(),
        jsonObject.decodeJsonArrayListOrNull("request_object_encryption_enc_values_supported")?.filterNotNull(),
        jsonObject.decodeJsonArrayListOrNull("token_endpoint_auth_methods_supported")?.filterNotNull(),
        jsonObject.decodeJsonArrayListOrNull("token_endpoint_auth_signing_alg_values_supported")?.filterNotNull(),
        jsonObject.decodeJsonArrayListOrNull("display_values_supported")?.filterNotNull(),
        jsonObject.decodeJsonArrayListOrNull("claim_types_supported")?.filterNotNull(),
        jsonObject.decodeJsonArrayListOrNull("claims_supported")?.filterNotNull(),
        jsonObject.decodeJsonArrayListOrNull("service_documentation")?.filterNotNull(),
        jsonObject.decodeJsonArrayListOrNull("claims_locales_supported")?.filterNotNull(),
        jsonObject.decodeJsonArrayListOrNull("ui_locales_supported")?.filterNotNull(),
        jsonObject.decodeJsonArrayListOrNull("claims_parameter_supported")?.filterNotNull(),
        jsonObject.decodeJsonArrayListOrNull("request_parameter_supported")?.filterNotNull(),
        jsonObject.decodeJsonArrayListOrNull("request_uri_parameter_supported")?.filterNotNull(),
        jsonObject.decodeJsonArrayListOrNull("require_request_uri_registration")?.filterNotNull(),
        jsonObject.getStringPathOrNull("op_policy_uri")?.let {
            // Same pattern as registration_endpoint: a missing op_policy_uri gives a null
            // property.
            Uri.parse(
                it
            )
        },
        jsonObject.getStringPathOrNull("op_tos_uri")?.let {
            // Same pattern for op_tos_uri: a missing key yields null.
            Uri.parse(
                it
            )
        },
        jsonObject.decodeJsonArrayListOrNull("code_challenge_methods_supported")?.filterNotNull() ?:
            emptyList()
    )

    // Compares every constructor property, including localTimeDelay. Two objects built from
    // identical JSON but with different clock offsets are therefore unequal; for example, delays
    // of 0 and 5000 return false.
    override fun equals(other: Any?): Boolean {
        // Identity shortcut that skips the field-by-field walk when both references are the same
        // object.
        if (this === other) return true
        // Also covers a null argument, because null is never an instance of OpenIDConfiguration.
        if (other !is OpenIDConfiguration) return false

        // Checked first because a Long comparison is the cheapest test and most likely to differ
        // between fetches.
        if (localTimeDelay != other.localTimeDelay) return false
        // Uri values are compared with ==, which calls Uri.equals on the non-null left side.
        if (issuer != other.issuer) return false
        if (authorizationEndpoint != other.authorizationEndpoint) return false
        if (revocationEndpoint != other.revocationEndpoint) return false
        if (tokenEndpoint != other.tokenEndpoint) return false
        if (userInfoEndpoint != other.userInfoEndpoint) return false
        if (jwksURI != other.jwksURI) return false
        // For nullable properties, == treats two nulls as equal and null against a value as
        // unequal.
        if (registrationEndpoint != other.registrationEndpoint) return false
        // List equality is element by element and depends on order, so ["openid","profile"] and
        // ["profile","openid"] differ. A null list and an empty list are also unequal, and this
        // matters because only codeChallengeMethodsSupported is turned from null into empty.
        if (scopesSupported != other.scopesSupported) return false
        // responseTypesSupported is non-null, so this compares two lists directly.
        if (responseTypesSupported != other.responseTypesSupported) return false
        if (responseModesSupported != other.responseModesSupported) return false
        if (grantTypesSupported != other.grantTypesSupported) return false
        if (acrValuesSupported != other.acrValuesSupported) return false
        if (subjectTypesSupported != other.subjectTypesSupported) return false
        if (idTokenSigningAlgValuesSupported != other.idTokenSigningAlgValuesSupported) return false
        if (idTokenEncryptionAlgValuesSupported != other.idTokenEncryptionAlgValuesSupported) return false
        if (idTokenEncryptionEncValuesSupported != other.idTokenEncryptionEncValuesSupported) return false
        if (userinfoSigningAlgValuesSupported != other.userinfoSigningAlgValuesSupported) return false
        if (userinfoEncryptionAlgValuesSupported != other.userinfoEncryptionAlgValuesSupported) return false
        if (userinfoEncryptionEncValuesSupported != other.userinfoEncryptionEncValuesSupported) return false
        if (requestObjectSigningAlgValuesSupported != other.requestObjectSigningAlgValuesSupported) return false
        if (requestObjectEncryptionAlgValuesSupported != other.requestObjectEncryptionAlgValuesSupported) return false
        if (requestObjectEncryptionEncValuesSupported != other.requestObjectEncryptionEncValuesSupported) return false
        if (tokenEndpointAuthMethodsSupported != other.tokenEndpointAuthMethodsSupported) return false
        if (tokenEndpointAuthSigningAlgValuesSupported != other.tokenEndpointAuthSigningAlgValuesSupported) return false
        if (displayValuesSupported != other.displayValuesSupported) return false
        if (claimTypesSupported != other.claimTypesSupported) return false
        if (claimsSupported != other.claimsSupported) return false
        if (serviceDocumentation != other.serviceDocumentation) return false
        if (claimsLocalesSupported != other.claimsLocalesSupported) return false
        if (uiLocalesSupported != other.uiLocalesSupported) return false
        if (claimsParameterSupported != other.claimsParameterSupported) return false
        if (requestParameterSupported != other.requestParameterSupported) return false
        if (requestURIParameterSupported != other.requestURIParameterSupported) return false
        if (requireRequestURIRegistration != other.requireRequestURIRegistration) return false
        if (opPolicyURI != other.opPolicyURI) return false
        if (opTOSURI != other.opTOSURI) return false
        // Never null on either side, because the secondary constructor substitutes emptyList() for
        // a missing key.
        if (codeChallengeMethodsSupported != other.codeChallengeMethodsSupported) return false

        // Reached only when every property matched.
        return true
    }

    // Folds every property into one Int with the usual multiply-by-31 scheme, in the same order
    // and over the same set as equals, so equal objects always hash equal. Int overflow wraps
    // silently, which is harmless here.
    override fun hashCode(): Int {
        // Long.hashCode mixes the high and low 32 bits. A small value such as 5000 hashes to 5000,
        // and -1 hashes to 0.
        var result = localTimeDelay.hashCode()
        // Starting from 5000, the running value becomes 31 * 5000 + issuer.hashCode(), that is
        // 155000 plus the issuer's hash.
        result = 31 * result + issuer.hashCode()
        result = 31 * result + authorizationEndpoint.hashCode()
        result = 31 * result + revocationEndpoint.hashCode()
        result = 31 * result + tokenEndpoint.hashCode()
        result = 31 * result + userInfoEndpoint.hashCode()
        result = 31 * result + jwksURI.hashCode()
        // A null Uri contributes 0.
        result = 31 * result + (registrationEndpoint?.hashCode() ?: 0)
        // Calling hashCode on a nullable list uses Kotlin's Any?.hashCode extension, which yields
        // 0 for null. This is the same result as the explicit ?: 0 form used for the Uri
        // properties.
        result = 31 * result + scopesSupported.hashCode()
        // List hash codes depend on element order, consistent with the order-sensitive equality
        // above.
        result = 31 * result + responseTypesSupported.hashCode()
        result = 31 * result + responseModesSupported.hashCode()
        result = 31 * result + grantTypesSupported.hashCode()
        result = 31 * result + acrValuesSupported.hashCode()
        result = 31 * result + subjectTypesSupported.hashCode()
        result = 31 * result + idTokenSigningAlgValuesSupported.hashCode()
        result = 31 * result + idTokenEncryptionAlgValuesSupported.hashCode()
        result = 31 * result + idTokenEncryptionEncValuesSupported.hashCode()
        result = 31 * result + userinfoSigningAlgValuesSupported.hashCode()
        result = 31 * result + userinfoEncryptionAlgValuesSupported.hashCode()
        result = 31 * result + userinfoEncryptionEncValuesSupported.hashCode()
        result = 31 * result + requestObjectSigningAlgValuesSupported.hashCode()
        result = 31 * result + requestObjectEncryptionAlgValuesSupported.hashCode()
        result = 31 * result + requestObjectEncryptionEncValuesSupported.hashCode()
        result = 31 * result + tokenEndpointAuthMethodsSupported.hashCode()
        result = 31 * result + tokenEndpointAuthSigningAlgValuesSupported.hashCode()
        result = 31 * result + displayValuesSupported.hashCode()
        result = 31 * result + claimTypesSupported.hashCode()
        result = 31 * result + claimsSupported.hashCode()
        result = 31 * result + serviceDocumentation.hashCode()
        result = 31 * result + claimsLocalesSupported.hashCode()
        result = 31 * result + uiLocalesSupported.hashCode()
        result = 31 * result + claimsParameterSupported.hashCode()
        result = 31 * result + requestParameterSupported.hashCode()
        result = 31 * result + requestURIParameterSupported.hashCode()
        // As with equals, a null list (0) and an empty list (1) contribute different values.
        result = 31 * result + requireRequestURIRegistration.hashCode()
        // A null policy Uri contributes 0.
        result = 31 * result + (opPolicyURI?.hashCode() ?: 0)
        // A null terms-of-service Uri contributes 0.
        result = 31 * result + (opTOSURI?.hashCode() ?: 0)
        // Last property folded in; it is never null because of the emptyList() default.
        result = 31 * result + codeChallengeMethodsSupported.hashCode()
        // The value depends on every property, so it changes if any list element or the clock
        // offset changes.
        return result
    }

    // Lists every property by name, in constructor order, including localTimeDelay and nulls
    // printed as "null".
    override fun toString(): String {
        // Built by joining string literals across lines; a new property needs its own name=value
        // fragment here to appear in the output.
        return "OpenIDConfiguration(localTimeDelay=$localTimeDelay, issuer=$issuer, authorizationEndpoint=$authorizationEndpoint, " +
                "revocationEndpoint=$revocationEndpoint, tokenEndpoint=$tokenEndpoint, userInfoEndpoint=$userInfoEndpoint, " +
                "jwksURI=$jwksURI, registrationEndpoint=$registrationEndpoint, scopesSupported=$scopesSupported, " +
                "responseTypesSupported=$responseTypesSupported, responseModesSupported=$responseModesSupported, " +
                "grantTypesSupported=$grantTypesSupported, acrValuesSupported=$acrValuesSupported, " +
                "subjectTypesSupported=$subjectTypesSupported, idTokenSigningAlgValuesSupported=$idTokenSigningAlgValuesSupported, " +
                "idTokenEncryptionAlgValuesSupported=$idTokenEncryptionAlgValuesSupported, " +
                "idTokenEncryptionEncValuesSupported=$idTokenEncryptionEncValuesSupported, " +
                "userinfoSigningAlgValuesSupported=$userinfoSigningAlgValuesSupported, " +
                "userinfoEncryptionAlgValuesSupported=$userinfoEncryptionAlgValuesSupported, " +
                "userinfoEncryptionEncValuesSupported=$userinfoEncryptionEncValuesSupported, " +
                "requestObjectSigningAlgValuesSupported=$requestObjectSigningAlgValuesSupported, " +
                "requestObjectEncryptionAlgValuesSupported=$requestObjectEncryptionAlgValuesSupported, " +
                "requestObjectEncryptionEncValuesSupported=$requestObjectEncryptionEncValuesSupported, " +
                "tokenEndpointAuthMethodsSupported=$tokenEndpointAuthMethodsSupported, " +
                "tokenEndpointAuthSigningAlgValuesSupported=$tokenEndpointAuthSigningAlgValuesSupported, " +
                "displayValuesSupported=$displayValuesSupported, claimTypesSupported=$claimTypesSupported, " +
                "claimsSupported=$claimsSupported, serviceDocumentation=$serviceDocumentation, " +
                "claimsLocalesSupported=$claimsLocalesSupported, uiLocalesSupported=$uiLocalesSupported, " +
                "claimsParameterSupported=$claimsParameterSupported, requestParameterSupported=$requestParameterSupported, " +
                "requestURIParameterSupported=$requestURIParameterSupported, " +
                "requireRequestURIRegistration=$requireRequestURIRegistration, opPolicyURI=$opPolicyURI, opTOSURI=$opTOSURI, " +
                "codeChallengeMethodsSupported=$codeChallengeMethodsSupported)"
    }


}
