/*
 * Models the grant parameters for a token request and turns them into form fields.
 */
package technology.cariad.cat.mbbauth

/**
 * Parameters for obtaining an access token based on multiple OAuth grant types.
 *
 * @property scope The scope of the request.
 */
sealed class AuthenticationParameters {

    abstract val scope: String

    /**
     * Parameters for obtaining an access token using an OAuth ID token.
     *
     * @param idToken The ID token to use when requesting an access token.
     * @param scope The scope of the request.
     */
    data class IdToken(val idToken: String, override val scope: String) : AuthenticationParameters()

    /**
     * Converts the [AuthenticationParameters] object to its corresponding map of form encoded
     * key-value pairs.
     */
    internal fun toMap(): Map<String, String> {
        /**
         * The when must cover every subclass of the sealed class, so a new subclass needs its own
         * branch here. For example, IdToken("abc", "s") gives grant_type=id_token, token=abc and
         * scope=s.
         */
        return when (this) {
            is IdToken -> mapOf(
                "grant_type" to "id_token",
                "token" to idToken,
                "scope" to scope
            )
        }
    }
}
