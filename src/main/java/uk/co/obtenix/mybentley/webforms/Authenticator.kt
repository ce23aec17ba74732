/*
 * Sealed result of authentication; Uri carries the endpoint whose stored cookies identify the
 * session.
 */
package uk.co.obtenix.mybentley.webforms

sealed class Authenticator {
    data class Uri(val uri: android.net.Uri) : Authenticator()
}
