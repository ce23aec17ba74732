/*
 * Logs a message, passing the error to B when it is non-null and otherwise passing only the
 * message to L.h0.
 */
package uk.co.obtenix.mybentley.errorhandling

import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.extensions.B

fun L.logError(error: SDKError?, message: () -> Any?) {
    if (error != null) {
        B(error, message)
    } else {
        L.logWarn(message)
    }
}
