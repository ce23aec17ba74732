/*
 * Errors from re-authentication, one case per failing step, each wrapping the error from that
 * step.
 */
package uk.co.obtenix.mybentley.errorhandling

import technology.cariad.cat.idk.IdentityKit
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.asUnderlyingContext

/**
 * The context has no default, so every case must wrap an underlying error. The error parameters
 * are not stored as properties and are reachable only through the context.
 */
sealed class MBBReauthenticationError(
    context: ContextualizedErrorContext
) : AppError(context) {
    class IDKTokenFailed(error: IdentityKit.Error)
        : MBBReauthenticationError(error.asUnderlyingContext())

    class MBBReauthenticationFailed(error: MBBError)
        : MBBReauthenticationError(error.asUnderlyingContext())
}
