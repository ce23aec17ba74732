/*
 * Ends the session for one fixed SessionInvalidator reason: the logout carries that reason, and
 * the same reason is then broadcast on SessionInvalidator's session flow.
 */
package uk.co.obtenix.mybentley.login.domain

import kotlinx.coroutines.CoroutineScope
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.login.LoginManager.LogoutReason
import uk.co.obtenix.mybentley.login.awaitLogout
import uk.co.obtenix.mybentley.login.domain.SessionInvalidator.Reason

internal class InvalidateSessionAction(private val reason: Reason) {
    // Logs out first, then publishes the reason to session observers.
    suspend operator fun invoke(scope: CoroutineScope) {
        // The logout is awaited, so the emit below runs only after this call returns.
        LoginManager.awaitLogout(LogoutReason.SessionInvalidated(reason))
        SessionInvalidator.sessionFlow().emit(reason)
    }
}
