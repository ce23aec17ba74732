/*
 * Bridges Firebase's callback-based Task API into suspend functions that switch to the context
 * from Dispatchers.IO. register suspends until the token request completes and returns the token,
 * or null on failure. unregister starts deleting the Firebase installation and returns without
 * waiting for the result. Failures in both are logged and never thrown.
 */
package uk.co.obtenix.mybentley.push

import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.messaging.FirebaseMessaging
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import technology.cariad.cat.logger.L

object FirebaseMessagingUtil {

    suspend fun register(
        firebaseMessaging: FirebaseMessaging = FirebaseMessaging.getInstance()
    ): String? =
        withContext(Dispatchers.IO) {

            // The continuation is resumed exactly once, by whichever listener fires. If the task
            // never completes, register stays suspended.
            suspendCoroutine<String?> { continuation ->

                firebaseMessaging.getToken()
                    .addOnSuccessListener { token ->
                        L.logVerbose {
                            "register(): Retrieved FCM token"
                        }
                        continuation.resume(token)
                    }
                    .addOnFailureListener { exception ->
                        L.logError(exception) {
                            "register(): Failed to retrieve a FCM token."
                        }
                        // Failure resolves to null instead of an exception, so callers must treat
                        // null as "no token".
                        continuation.resume(null)
                    }
            }
        }

    suspend fun unregister() {

        withContext(Dispatchers.IO) {

            // Only a failure listener is attached and nothing awaits the Task. So unregister
            // returns before deletion finishes, and success is never reported.
            FirebaseInstallations.getInstance()
                .delete()
                .addOnFailureListener { exception ->
                    L.logError(exception) {
                        "unregister(): Unregistering FCM failed"
                    }
                }
        }
    }
}
