/*
 * Provides the case-insensitive placeholder substitution used by MBBEndpoint.buildPath, plus the
 * warning text logged when a token lacks a field.
 */
package technology.cariad.cat.mbb

import technology.cariad.cat.httpclient.ConnectorErrorOccurredException
import technology.cariad.cat.loggerinterface.Logger
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbbauth.MBBAuthError
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success

internal fun missingFieldMessage(
    field: String
): String {
    return "replacePlaceholder(): Missing $field field in authorization token."
}

internal fun String.replaceIgnoreCase(
    placeholder: String,
    replaceWith: String
): String {
    // Returns the receiver itself when the placeholder is absent. Otherwise every occurrence is
    // replaced, whatever its letter case.
    return if (contains(placeholder, ignoreCase = true)) replace(placeholder, replaceWith, ignoreCase = true) else this
}

internal fun String.replacePlaceholder(
    placeholder: String,
    replacementHandler: () -> Result<String, MBBAuthError>
): String {
    return if (contains(placeholder, ignoreCase = true)) {
        // The handler runs only after the placeholder is found, so token fields that are not used
        // are never read. A Failure is logged under tag 'mbbconnector' and rethrown as
        // ConnectorErrorOccurredException wrapping MBBError.Auth.
        when (val result = replacementHandler()) {
            is Success -> replace(placeholder, result.result, ignoreCase = true)
            is Failure -> {
                Logger.warn("mbbconnector") { missingFieldMessage(placeholder) }
                throw ConnectorErrorOccurredException(MBBError.Auth(result.error))
            }
        }
    } else {
        this
    }
}
