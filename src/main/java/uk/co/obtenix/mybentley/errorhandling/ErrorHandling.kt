/*
 * Logs a message at error level, with the error's details when it is non-null and otherwise the
 * message alone.
 */
package uk.co.obtenix.mybentley.errorhandling

import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.extensions.errorSdkError

fun L.logError(error: SDKError?, message: () -> Any?) {
    if (error != null) {
        errorSdkError(error) { message() ?: "null" }
    } else {
        L.logError { message().toString() }
    }
}
