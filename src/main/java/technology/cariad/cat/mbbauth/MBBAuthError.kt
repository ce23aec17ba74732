/*
 * Defines the closed set of errors this module reports, each carrying a context that error
 * handling can inspect. Http and Keychain derive their context from the wrapped error. The
 * token-related cases take a context built by the caller, such as one holding a reason or a
 * vehicle identifier.
 */
package technology.cariad.cat.mbbauth

import technology.cariad.cat.httpclient.ConnectorError
import technology.cariad.cat.httpclient.HttpError
import technology.cariad.cat.utility.error.ContextualizedError
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.asUnderlyingContext
import technology.cariad.cat.utility.error.ofError

/**
 * Because the class is sealed, when expressions over these subtypes can be exhaustive without an
 * else branch.
 */
sealed class MBBAuthError constructor(
    override val context: ContextualizedErrorContext
) : ContextualizedError, ConnectorError {
    /**
     * A HTTP transport error has occurred.
     */
    class Http(val error: HttpError) : MBBAuthError(error.asUnderlyingContext())

    /**
     * Error occurred during keychain interaction.
     */
    class Keychain(val keychainError: technology.cariad.cat.keychain.Keychain.Error) : MBBAuthError(
        context = ContextualizedErrorContext.ofError(keychainError)
    )

    /**
     *  Given token has invalid format.
     */
    class InvalidTokenFormat(context: ContextualizedErrorContext) : MBBAuthError(context)

    /**
     * Raised if no token is available.
     */
    class NoTokenAvailable(context: ContextualizedErrorContext) : MBBAuthError(context)

    /**
     * Raised if token expired.
     */
    class TokenExpired(context: ContextualizedErrorContext) : MBBAuthError(context)
}
