/*
 * Stores the push token and calls onTokenChanged whenever it changes to a different non-null
 * value.
 */
package uk.co.obtenix.mybentley.login.domain

internal abstract class PushRegistrationHandler {
    var token: String? = null
        private set

    abstract fun onTokenChanged(newToken: String)

    fun setToken(newToken: String?) {
        val oldToken = token
        if (oldToken != newToken) {
            token = newToken
            // Setting null clears the token without a callback.
            newToken?.let(::onTokenChanged)
        }
    }
}
