/*
 * Turns the callback-based logout into a suspending call that resumes once logout reports
 * completion.
 */
package uk.co.obtenix.mybentley.login

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Calls [LoginManager.logout] and suspends until the callback is received.
 */
suspend fun LoginManager.awaitLogout(reason: LoginManager.LogoutReason) {
    return suspendCoroutine { continuation ->
        logout(reason) { continuation.resume(Unit) }
    }
}
